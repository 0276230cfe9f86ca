// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession.media;

import com.iab.omid.library.mediavine.adsession.AdSession;

/** Appends each event to the session's events list. */
public final class MediaEvents {
    public final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    private void record(String event) {
        adSession.events.add(event);
    }

    public void start(float duration, float mediaPlayerVolume) {
        // The OM SDK throws IllegalArgumentException for a non-positive duration or a volume
        // outside 0 to 1; this stub records any values.
        record("start(" + duration + ", " + mediaPlayerVolume + ")");
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        record("volumeChange(" + mediaPlayerVolume + ")");
    }

    public void adUserInteraction(InteractionType interactionType) {
        record("adUserInteraction(" + interactionType + ")");
    }

    public void playerStateChange(PlayerState playerState) {
        record("playerStateChange(" + playerState + ")");
    }
}
