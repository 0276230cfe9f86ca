/*
 * Holds regulatory signals for a bid request and writes them to JSON, leaving out gpp, gpp_sid and
 * ext when null.
 */
package app.openrtb

import com.evvirex.sdk.ortb.Ext
import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class Regs(
  val coppa: Int,
  val gpp: String?,
  val gppSid: List<Int>?,
  val ext: Ext?,
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().apply {
    put("coppa", coppa)
    put("gpp", gpp)
    put("gpp_sid", gppSid?.let(::JSONArray))
    put("ext", ext?.toJson())
  }
}
