/*
 * Checked exception carrying only a message, with no cause.
 */
package app.errors;

public final class VastValidationException extends Exception {
    public VastValidationException(String message) {
        super(message);
    }
}
