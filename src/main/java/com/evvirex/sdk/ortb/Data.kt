/*
 * Converts an OpenRTB data object to and from org.json. JSONObject.put with a null value removes
 * the key, so unset fields are left out of the output.
 */
package com.evvirex.sdk.ortb

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class Data(
    val id: String? = null,
    val name: String? = null,
    val cids: List<String>? = null,
    val segment: List<Segment>? = null,
    val ext: Ext? = null,
) : JsonConvertible {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("name", name)
        // An empty list becomes null here, so an empty cids list and a null one serialize the same
        // way, with no cids key.
        json.put("cids", cids.takeIf { !it.isNullOrEmpty() }?.let { JSONArray(it) })
        json.put(
            "segment",
            segment?.let { segments ->
                JSONArray().apply {
                    // Each segment is serialized through Segment.toJson.
                    segments.forEach { item ->
                        put(item.toJson())
                    }
                }
            },
        )
        json.put("ext", ext?.toJson())
        return json
    }

    companion object {
        fun from(json: JSONObject): Data {
            // optString returns an empty string for a missing key, so takeIf turns both missing
            // and empty strings into null. A present but empty array still yields an empty list
            // rather than null.
            return Data(
                id = json.optString("id").takeIf { it.isNotEmpty() },
                name = json.optString("name").takeIf { it.isNotEmpty() },
                cids = json.optJSONArray("cids")?.let { ids -> List(ids.length()) { i -> ids.getString(i) } },
                segment =
                    json.optJSONArray("segment")?.let { segments ->
                        List(segments.length()) { i ->
                            Segment.from(segments.getJSONObject(i))
                        }
                    },
            )
        }
    }
}
