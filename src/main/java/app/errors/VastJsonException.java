/*
 * Checked exception carrying a message and the underlying JSONException as its cause.
 */
package app.errors;

import org.json.JSONException;

public final class VastJsonException extends Exception {
    public VastJsonException(String message, JSONException cause) {
        super(message, cause);
    }
}
