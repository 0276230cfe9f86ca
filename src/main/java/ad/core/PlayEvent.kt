package ad.core;

/**
 * Shared singleton with no state and no equals override, so events of this type compare by
 * identity.
 */
public final class PlayEvent extends AdEvent {
    public static final PlayEvent INSTANCE = new PlayEvent();
}
