/*
 * Holds GPP consent data and converts it to a JSONObject, wrapping the applicableSections list in
 * a JSONArray.
 */
package app.auction

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

/**
 * GPP consent data sent with an auction request.
 */
public data class GppConsent(
    val apiVersion: Double?,
    val applicableSections: List<Any?>,
    val gppString: String?
) : JsonConvertible {

    override fun toJson(): JSONObject {
        val json = JSONObject()

        // A null apiVersion or gppString drops that key from the output, because JSONObject.put
        // with null removes it.
        json.put("apiVersion", this.apiVersion)
        json.put("applicableSections", JSONArray(applicableSections))
        json.put("gppString", this.gppString)

        return json;
    }
}
