/*
 * Relays rewarded-ad full-screen callbacks to the owner's current listener. Impression, click and
 * dismissal map to onImpression, onAdClicked and onAdClosed, and each is skipped when no listener
 * is bound. No beacon is tracked here, and reward delivery is handled in
 * GamRewardedAd.bindActivity.
 */
package gam.adapter;

import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdEventListener;

public final class GamRewardedListener extends FullScreenContentCallback {
    public final GamRewardedAd owner;

    public GamRewardedListener(GamRewardedAd owner) {
        this.owner = owner;
    }
    public void onAdImpression() {
        AdEventListener listener = owner.eventListener;
        if (listener != null) {
            listener.onImpression();
        }
    }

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
