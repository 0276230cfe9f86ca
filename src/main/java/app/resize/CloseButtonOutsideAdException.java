package app.resize;

/**
 * Close button bounds lie outside the resized ad container.
 */
public final class CloseButtonOutsideAdException extends ResizeException {
    /**
     * Thrown after clamping when the close square does not fit inside the resize rect.
     */
    public CloseButtonOutsideAdException() {
        super("Close button region is not within the resized ad");
    }
}
