/*
 * Writes a transaction id and nested extension to JSON; a null tid omits that key.
 */
package app.openrtb

import com.evvirex.sdk.ortb.Ext
import json.JsonConvertible
import org.json.JSONObject

data class Source(
  val tid: String?,
  val ext: Ext,
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().apply {
    put("tid", tid)
    put("ext", ext.toJson())
  }
}
