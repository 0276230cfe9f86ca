package app.resize

import org.json.JSONArray
import org.json.JSONObject

internal object ResizeParser {

    /**
     * Any parse failure, including missing width or height, yields null instead of throwing.
     */
    fun parseResize(resizeJson: String): ResizeProperties? = runCatching {
        // The value may arrive as a JSON-encoded string literal; decode it first
        val jsonToParse = if (resizeJson.startsWith("\"") && resizeJson.endsWith("\"")) {
            // If the string starts and ends with quotes, we need to extract the content inside
            JSONArray("[$resizeJson]").getString(0)
        } else {
            resizeJson
        }

        val jsonObject = JSONObject(jsonToParse)
        // Missing offsets default to 0 and allowOffscreen to true; an unknown close position
        // becomes TOP_RIGHT.
        ResizeProperties(
            jsonObject.getInt("width"),
            jsonObject.getInt("height"),
            jsonObject.optInt("offsetX", 0),
            jsonObject.optInt("offsetY", 0),
            jsonObject.optBoolean("allowOffscreen", true),
            CloseButtonPosition.positions
                .firstOrNull { it.position == jsonObject.optString("customClosePosition", "") }
                ?: CloseButtonPosition.TOP_RIGHT
        )
    }.getOrNull()
}
