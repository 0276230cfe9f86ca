/*
 * Checked exception carrying only a message, with no cause.
 */
package app.errors;

public final class VastFormatException extends Exception {
    public VastFormatException(String message) {
        super(message);
    }
}
