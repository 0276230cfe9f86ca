package json;

import org.json.JSONObject;

/**
 * Small helpers for JSON parsing.
 */
public abstract class JsonUtils {

    /**
     * Like JSONObject.optString but gives you null instead of the
     * string "null" when the value is JSON null.
     *
     * @param key  the key to look for
     * @param json the object to read from
     * @return the string value, or null if absent or JSON-null
     */
    public static String optStringOrNull(String key, JSONObject json) {
        String value = null;
        // Both checks are needed: optString alone turns JSON null into "null". Non-string values
        // come back stringified, so 5 becomes "5".
        if (json.has(key) && !json.isNull(key)) {
            value = json.optString(key);
        }
        return value;
    }
}
