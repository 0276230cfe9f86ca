/*
 * Checked exception that carries only a message, with no cause.
 */
package vast;

public final class VastException extends Exception {
    public VastException(String message) {
        super(message);
    }
}
