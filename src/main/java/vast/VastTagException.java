/*
 * Checked exception that carries only a message, with no cause.
 */
package vast;

public final class VastTagException extends Exception {
    public VastTagException(String message) {
        super(message);
    }
}
