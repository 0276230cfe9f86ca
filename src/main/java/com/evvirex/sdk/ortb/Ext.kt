/*
 * Holds a mutable string-keyed map of extension values that converts to and from JSONObject. The
 * typed setters limit what callers can store directly. put and fromJson copy whatever values a
 * JSONObject holds and overwrite keys that already exist. As this is a data class, copy() shares
 * the same map instance.
 */
package com.evvirex.sdk.ortb

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

/**
 * Some types in the OpenRTB specification define an Ext field.
 * These are all represented with this type.
 */
data class Ext(
    val entries: MutableMap<String, Any?> = mutableMapOf(),
) : JsonConvertible {
    operator fun get(key: String): Any? = entries[key]

    operator fun set(
        key: String,
        value: String?,
    ) {
        // A null String is stored as a null entry. It does not remove the key; use remove for
        // that.
        entries[key] = value
    }

    operator fun set(
        key: String,
        value: Int,
    ) {
        entries[key] = value
    }

    operator fun set(
        key: String,
        value: JSONObject,
    ) {
        entries[key] = value
    }

    operator fun set(
        key: String,
        value: JSONArray,
    ) {
        entries[key] = value
    }

    /**
     * Only top-level keys are copied. Nested objects and arrays are stored as the values opt
     * returns.
     */
    fun put(jsonObject: JSONObject) {
        jsonObject.keys().forEach { key ->
            entries[key] = jsonObject.opt(key)
        }
    }

    fun remove(key: String) {
        entries.remove(key)
    }

    override fun toJson(): JSONObject = JSONObject(entries)

    companion object {
        fun fromJson(json: JSONObject): Ext =
            Ext().also { ext ->
                ext.put(json)
            }
    }
}
