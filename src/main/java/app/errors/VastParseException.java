/*
 * Checked exception either wrapping a cause under a fixed message, or carrying a message with its
 * cause fixed as null.
 */
package app.errors;

public final class VastParseException extends Exception {

    public VastParseException(Throwable cause) {
        super("Failed to parse VAST", cause);
    }

    public VastParseException(String message) { super(message, null); }
}
