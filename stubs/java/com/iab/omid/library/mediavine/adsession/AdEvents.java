// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

import com.iab.omid.library.mediavine.adsession.media.VastProperties;

/** Appends each event to the session's events list. */
public final class AdEvents {
    public final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.events.add("impressionOccurred");
    }

    public void loaded() {
        adSession.events.add("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        adSession.events.add("loaded(" + vastProperties + ")");
    }
}
