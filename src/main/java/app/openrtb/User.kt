/*
 * Holds user keywords, data segments, extended identifiers and extension data, and writes them to
 * JSON.
 */
package app.openrtb

import com.evvirex.sdk.ortb.Data
import com.evvirex.sdk.ortb.Ext
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class User(
  val keywords: List<String>?,
  val data: List<Data>?,
  val eids: List<ExtendedIdentifier>?,
  val ext: Ext,
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().apply {
    put("kwarray", keywords?.let(::JSONArray))
    // Each list is converted item by item through its own toJson; a null list leaves its key out
    // of the output.
    put("data", data?.let { JSONArray().apply { for (item in it) put(item.toJson()) } })
    put("eids", eids?.let { JSONArray().apply { for (item in it) put(item.toJson()) } })
    put("ext", ext.toJson())
  }

  override fun toString(): String =
    "User(kwarray=$keywords, data=$data, eids=$eids, ext=$ext)"
}
