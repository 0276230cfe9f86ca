/*
 * Forwards interstitial full-screen callbacks to the owner's bound listener, which is read fresh
 * on every call and skipped when null. An impression first records an ADX beacon on the owner's
 * tracker if it has one, then reports onImpression. A click reports onAdClicked, and dismissal
 * reports onAdClosed. Other FullScreenContentCallback methods are not overridden.
 */
package gam.adapter;

import com.google.android.gms.ads.FullScreenContentCallback;

import impression.Beacon;
import impression.ImpressionTracker;
import ads.AdEventListener;

public final class GamInterstitialListener extends FullScreenContentCallback {
    public final GamInterstitialAd owner;

    public GamInterstitialListener(GamInterstitialAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdImpression() {
        ImpressionTracker impressionTracker = owner.impressionTracker;
        if (impressionTracker != null) {
            impressionTracker.track(Beacon.ADX);
        }

        AdEventListener listener = owner.eventListener;
        if (listener != null) {
            listener.onImpression();
        }
    }

    @Override
    public void onAdClicked() {
        AdEventListener listener = owner.eventListener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override public void onAdDismissedFullScreenContent() {
        AdEventListener listener = owner.eventListener;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
