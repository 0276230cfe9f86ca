/*
 * Relays banner AdListener callbacks to the owning GamBannerAd. An impression first records an ADX
 * beacon when the owner has a tracker, then reports onImpression. Clicks and closes only notify
 * the listener. Each callback reads the owner's listener at call time and skips it when null, as
 * after destroy.
 */
package gam.adapter;

import com.google.android.gms.ads.AdListener;

import impression.Beacon;
import impression.ImpressionTracker;
import ads.AdEventListener;

public final class GamBannerListener extends AdListener {
    public final GamBannerAd owner;

    public GamBannerListener(GamBannerAd owner) {
        this.owner = owner;
    }

    public void onAdImpression() {
        ImpressionTracker impressionTracker = owner.impressionTracker;
        if (impressionTracker != null) {
            impressionTracker.track(Beacon.ADX);
        }

        AdEventListener listener = owner.listener;
        if (listener != null) {
            listener.onImpression();
        }
    }

    public void onAdClicked() {
        AdEventListener listener = owner.listener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }
    public void onAdClosed() {
        AdEventListener listener = owner.listener;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
