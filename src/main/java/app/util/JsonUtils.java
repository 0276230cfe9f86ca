/*
 * Returns the value under a key as a string, or null when the key is absent or holds JSON null.
 */
package app.util;

import org.json.JSONObject;

public abstract class JsonUtils {
    public static String optNonNullString(JSONObject object, String key) {
        if (object.has(key) && !object.isNull(key)) {
            return object.optString(key);
        } else {
            return null;
        }
    }
}
