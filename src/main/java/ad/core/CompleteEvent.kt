package ad.core;

/**
 * Stateless singleton; the same INSTANCE is reused for every completion.
 */
public final class CompleteEvent extends AdEvent {
    public static final CompleteEvent INSTANCE = new CompleteEvent();
}
