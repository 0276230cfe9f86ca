package ad.core;

/**
 * Stateless singleton; compare against INSTANCE rather than creating new instances.
 */
public final class PauseEvent extends AdEvent {
    public static final PauseEvent INSTANCE = new PauseEvent();
}
