// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads;

/** Events of a shown interstitial or rewarded ad; every method is a no-op. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
