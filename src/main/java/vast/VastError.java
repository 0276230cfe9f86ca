/*
 * Checked exception that carries only a message passed to Exception.
 */
package vast;

public final class VastError extends Exception {
    public VastError(String message) {
        super(message);
    }
}
