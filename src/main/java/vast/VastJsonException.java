package vast;

import org.json.JSONException;

/** Wraps a JSONException with a message. */
public final class VastJsonException extends Exception {
    /**
     * The JSONException is kept as the cause next to the custom message.
     */
    public VastJsonException(String message, JSONException cause) {
        super(message, cause);
    }
}
