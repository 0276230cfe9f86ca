/*
 * Holds one bid request and serializes it to an org.json object by asking each nested part for its
 * own JSON; toString and hashCode are written by hand to match that output.
 */
package app.openrtb

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class BidRequest(
  val app: App,
  val blockedAdvertisers: List<String>,
  val device: Device,
  val regs: Regs,
  val source: Source,
  val user: User,
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().apply {
    put("app", app.toJson())
    put("badv", JSONArray(blockedAdvertisers))
    put("device", device.toJson())
    put("regs", regs.toJson())
    put("source", source.toJson())
    put("user", user.toJson())
    // org.json drops a key whose value is null, so the output carries no ext key at all.
    put("ext", null)
  }

  override fun toString(): String =
    "Ortb2(app=$app, badv=$blockedAdvertisers, device=$device, regs=$regs, source=$source, user=$user, ext=null)"

  override fun hashCode(): Int {
    var result = app.hashCode()
    result = 31 * result + blockedAdvertisers.hashCode()
    result = 31 * result + device.hashCode()
    result = 31 * result + regs.hashCode()
    result = 31 * result + source.hashCode()
    result = 31 * result + user.hashCode()
    // ext is always null and adds nothing
    return 31 * result
  }
}
