package vast;

/** Thrown when a VAST document can't be parsed. */
public final class VastParseException extends Exception {
    /**
     * Keeps the parser failure as cause under a fixed message.
     */
    public VastParseException(Throwable cause) {
        super("Failed to parse VAST", cause);
    }

    /**
     * Cause is fixed to null here, so a later initCause call throws.
     */
    public VastParseException(String message) {
        super(message, null);
    }
}
