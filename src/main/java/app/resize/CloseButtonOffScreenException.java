package app.resize;

/**
 * Close button bounds lie outside of the total screen bounds.
 */
public final class CloseButtonOffScreenException extends ResizeException {
    /**
     * Checked before the outside-ad case, so a button failing both reports this one.
     */
    public CloseButtonOffScreenException() {
        super("Close button region is not within screen bounds");
    }
}
