package app.expand

import org.json.JSONArray
import org.json.JSONObject

internal object ResizePropertiesParser {
    fun parseResizeProperties(rawJson: String): ExpandProperties = runCatching {
        // Unwrap a JSON object that arrives as a quoted string ("{\"width\":300}").
        var json = rawJson
        if (json.startsWith("\"") && json.endsWith("\"")) {
            // Wrapping the string in an array lets JSONArray unquote it and undo its escapes.
            json = JSONArray("[$json]").getString(0)
        }
        val root = JSONObject(json)
        // A missing width or height comes back as -1.
        ExpandProperties(
            root.optInt("width", -1),
            root.optInt("height", -1),
            root.optBoolean("useCustomClose", false),
        )
    }.getOrElse {
        // Malformed input; fall back to the default properties.
        ExpandProperties()
    }
}
