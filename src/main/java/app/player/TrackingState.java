package app.player;

import ad.video.view.PlayerEventForwarder;

/**
 * Состояние трекинга одного плеера: старт, завершение и пауза.
 */
public final class TrackingState {
    /**
     * All flags start false, are changed directly by callers and have no synchronization.
     */
    public final PlayerEventForwarder event;
    public boolean started;
    public boolean completed;
    public boolean paused;

    public TrackingState(PlayerEventForwarder event) {
        this.event = event;
    }
}
