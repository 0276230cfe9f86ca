package com.evvirex.sdk.ortb

import json.JsonConvertible
import org.json.JSONObject

/**
 * Segment specifies a specific data segment.
 */
data class Segment(
    val id: String? = null,
    val name: String? = null,
    val value: String? = null,
    val ext: Ext? = null,
) : JsonConvertible {
    override fun toJson(): JSONObject =
        JSONObject().apply {
            put("id", id)
            put("name", name)
            put("value", value)
            put("ext", ext?.toJson())
        }

    companion object {
        /**
         * optString yields an empty string for a missing key, so a missing field and an empty
         * field both parse to null.
         */
        fun from(json: JSONObject): Segment =
            Segment(
                json.optString("id").takeIf { it.isNotEmpty() },
                json.optString("name").takeIf { it.isNotEmpty() },
                json.optString("value").takeIf { it.isNotEmpty() },
            )
    }
}
