// Stand-in for the Optable SDK (co.optable.sdk): a plain implementation that runs the SDK's
// targeting code under Robolectric. Not the vendor's code.
package co.optable.sdk

import org.json.JSONArray
import org.json.JSONObject

/**
 * A targeting answer.
 *
 * @property segments audience segment ids.
 * @property eids extended ids, source to id (for example `"optable.co/email"` to a SHA-256 hex).
 */
data class OptableTargeting(
    val segments: List<String>,
    val eids: Map<String, String>,
) {
    /**
     * The answer as JSON text, shaped for the SDK's OpenRTB classes:
     * `{"data":[{"id":"optable.co","name":"optable","segment":[{"id":"email"},...]}],
     *   "eids":[{"source":"optable.co/email","uids":[{"id":"<sha256>"}]},...]}`.
     * `data` is an empty array when there are no segments. Never null in the stand-in.
     */
    val ortb2Json: String?
        get() {
            val data = JSONArray()
            if (segments.isNotEmpty()) {
                val segmentArray = JSONArray()
                segments.forEach { segmentArray.put(JSONObject().put("id", it)) }
                data.put(
                    JSONObject()
                        .put("id", "optable.co")
                        .put("name", "optable")
                        .put("segment", segmentArray)
                )
            }
            val eidArray = JSONArray()
            eids.forEach { (source, id) ->
                eidArray.put(
                    JSONObject()
                        .put("source", source)
                        .put("uids", JSONArray().put(JSONObject().put("id", id)))
                )
            }
            return JSONObject().put("data", data).put("eids", eidArray).toString()
        }
}
