/*
 * Writes both flags into a JSON object under their own names, so a non-rewarded interstitial gives
 * instl 1 and rwdd 0.
 */
package app.auction

import json.JsonConvertible
import org.json.JSONObject

/**
 * Impression-level ORTB fields: instl 1 for full-screen units, rwdd 1 for rewarded ones.
 */
data class Ortb2Imp(
    val instl: Int,
    val rwdd: Int,
) : JsonConvertible {
    override fun toJson(): JSONObject = JSONObject().apply {
        put("instl", instl)
        put("rwdd", rwdd)
    }
}
