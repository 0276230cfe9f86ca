/*
 * Checked exception carrying only a message, with no cause.
 */
package app.errors;

public final class VastResponseException extends Exception {
    public VastResponseException(String message) {
        super(message);
    }
}
