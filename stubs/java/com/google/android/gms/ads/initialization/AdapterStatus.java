// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.initialization;

/** One adapter's initialization state and a human-readable description. */
public final class AdapterStatus {
    public enum State {
        NOT_READY,
        READY
    }

    private final State initializationState;
    private final String description;

    public AdapterStatus(State initializationState, String description) {
        this.initializationState = initializationState;
        this.description = description;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public String getDescription() {
        return description;
    }
}
