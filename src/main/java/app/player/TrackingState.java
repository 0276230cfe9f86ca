package app.player;

import ad.video.view.PlayerEventForwarder;

/**
 * Tracking state of one player: which quartile events have been sent.
 */
public final class TrackingState {
    /**
     * All flags start false, are changed directly by callers and have no synchronization.
     */
    public final PlayerEventForwarder event;
    public boolean firstQuartileSent;
    public boolean thirdQuartileSent;
    public boolean midpointSent;

    public TrackingState(PlayerEventForwarder event) {
        this.event = event;
    }
}
