/*
 * Maps an extended-identifier record and its list of user IDs to and from org.json objects. toJson
 * writes each field and hands each uid entry to ExtendedUID.toJson, while from reads the fields
 * back and builds each entry with ExtendedUID.from. Null fields are left out of the output,
 * because JSONObject.put with a null value removes the key.
 */
package com.evvirex.sdk.ortb.eids

import com.evvirex.sdk.ortb.Ext
import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class ExtendedIdentifier(
    val inserter: String?,
    val source: String?,
    val matcher: String?,
    val mm: Int?,
    val uids: List<ExtendedUID>?,
    val ext: Ext?,
) : JsonConvertible {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("inserter", inserter)
        json.put("source", source)
        json.put("matcher", matcher)
        json.put("mm", mm)
        // An empty uids list is treated like null, so the key is left out. On reading, an empty
        // array gives an empty list instead.
        json.put("uids", uids?.takeIf { it.isNotEmpty() }?.let { jsonObjects ->
            JSONArray().apply {
                jsonObjects.forEach {
                    put(it.toJson())
                }
            }
        })
        json.put("ext", ext?.toJson())
        return json
    }

    companion object {
        fun from(json: JSONObject): ExtendedIdentifier {
            // optString returns an empty string for a missing key, so a missing and an empty
            // string both become null. ext is not read and comes back null.
            return ExtendedIdentifier(
                inserter = json.optString("inserter").takeIf { it.isNotEmpty() },
                source = json.optString("source").takeIf { it.isNotEmpty() },
                matcher = json.optString("matcher").takeIf { it.isNotEmpty() },
                mm = if (json.has("mm")) {
                    // getInt throws JSONException when the value cannot be read as a number.
                    json.getInt("mm")
                } else {
                    null
                },
                uids = json.optJSONArray("uids")?.let { jsonArray ->
                    (0 until jsonArray.length()).map { i ->
                        ExtendedUID.from(jsonArray.getJSONObject(i))
                    }
                },
                ext = null
            )
        }
    }

}
