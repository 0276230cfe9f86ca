/*
 * Converts a floor value and the iabOptouts list into a JSONObject, wrapping the list in a
 * JSONArray.
 */
package app.auction

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

data class Params(
    val floor: Double,
    val iabOptouts: List<Any?>
) : JsonConvertible {
    override fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("floor", floor)
        json.put("iabOptouts", JSONArray(iabOptouts))

        return json
    }
}
