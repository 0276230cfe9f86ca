/*
 * Checked exception with a message; the explicit null cause means initCause cannot be called
 * later.
 */
package app.errors;

public final class VastMissingDataException extends Exception {
    public VastMissingDataException(String message) {
        super(message, null);
    }
}
