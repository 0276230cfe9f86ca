/*
 * Turns the ortb2Json string of an Optable targeting result into the string lists OptableManager
 * stores as segments and eids.
 */
package app.consent2

import co.optable.sdk.OptableTargeting
import org.json.JSONArray
import org.json.JSONObject

/**
 * Splits Optable's targeting JSON into the JSON texts of its OpenRTB user data and its extended
 * ids, one per element. Missing JSON or arrays give empty lists.
 */
internal object TargetingParser {
    fun getDataList(targeting: OptableTargeting): List<String> = elements(targeting, "data")

    fun getEidList(targeting: OptableTargeting): List<String> = elements(targeting, "eids")

    private fun elements(targeting: OptableTargeting, key: String): List<String> {
        // optJSONArray gives null for a missing or non-array key. Malformed text makes the
        // JSONObject constructor throw JSONException, which reaches the caller.
        val array: JSONArray = targeting.ortb2Json?.let { JSONObject(it).optJSONArray(key) } ?: return listOf()
        // Elements that are not objects are skipped: [{"id":"a"}, 5] gives the single string
        // {"id":"a"}.
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.toString() }
    }
}
