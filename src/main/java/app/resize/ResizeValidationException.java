package app.resize;

/**
 * Resize properties are invalid.
 */
public final class ResizeValidationException extends ResizeException {
    /**
     * Used for oversized requests. The message carries both sizes in pixels.
     */
    public ResizeValidationException(String message) {
        super(message);
    }
}
