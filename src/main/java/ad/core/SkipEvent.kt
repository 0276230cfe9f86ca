package ad.core;

/**
 * Stateless singleton; the same INSTANCE is reused for every skip.
 */
public final class SkipEvent extends AdEvent {
    public static final SkipEvent INSTANCE = new SkipEvent();
}
