/*
 * Checked exception with a message; its cause is explicitly null.
 */
package vast;

public final class VastFormatException extends Exception {
    public VastFormatException(String message) {
        super(message, null);
    }
}
