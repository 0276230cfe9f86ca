/*
 * Parses an MRAID orientation-properties JSON string into OrientationProperties. An absent
 * allowOrientationChange defaults to true, and an absent forceOrientation defaults to none.
 */
package app.mraid;

import java.util.Locale;

import org.json.JSONObject;

public abstract class OrientationParser {
    public static OrientationProperties parseOrientation(String properties) {
        OrientationProperties result;
        try {
            JSONObject json = new JSONObject(properties);
            boolean allowOrientationChange = json.optBoolean("allowOrientationChange", true);
            String optString = json.optString("forceOrientation", "none");
            // Locale.ROOT keeps upper-casing independent of the device locale, so "none" becomes
            // NONE. An unknown name makes valueOf throw, and the catch then returns the defaults.
            String upperCase = optString.toUpperCase(Locale.ROOT);
            result = new OrientationProperties(allowOrientationChange, ForceOrientation.valueOf(upperCase));
        } catch (Throwable th) {
            // Malformed properties fall back to the defaults
            result = new OrientationProperties();
        }
        return result;
    }
}
