/*
 * Converts a single user ID entry (id, atype and ext) to and from a JSONObject, and
 * ExtendedIdentifier uses both directions for its uids list.
 */
package com.evvirex.sdk.ortb.eids

import com.evvirex.sdk.ortb.Ext
import json.JsonConvertible
import org.json.JSONObject

data class ExtendedUID(
    val id: String?,
    val atype: Int?,
    val ext: Ext?,
) : JsonConvertible {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("atype", atype)
        json.put("ext", ext?.toJson())
        return json
    }

    companion object {
        fun from(json: JSONObject): ExtendedUID {
            // A missing or empty id becomes null, and atype is null only when its key is absent.
            // ext is not read back.
            return ExtendedUID(
                id = json.optString("id").takeIf { it.isNotEmpty() },
                atype = if (json.has("atype")) {
                    json.getInt("atype")
                } else {
                    null
                },
                ext = null
            )
        }
    }

}
