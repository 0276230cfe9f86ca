// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads;

/** Banner events; every method is a no-op, so subclasses override only what they need. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
