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
        val pi = this
        val retVal = JSONObject()
        // Null values remove the key, so absent fields are omitted from the output.
        retVal.put("id", pi.id)
        retVal.put("atype", pi.atype)
        retVal.put("ext", pi.ext?.toJson())
        return retVal
    }

    companion object {
        fun from(json: JSONObject): ExtendedUID {
            return ExtendedUID(
                id = json.optString("id").takeIf { it.isNotEmpty() },
                atype = if (json.has("atype")) {
                    // Throws JSONException when atype is present but not convertible to an int.
                    json.getInt("atype")
                } else {
                    null
                },
                ext = null
            )
        }
    }

}
