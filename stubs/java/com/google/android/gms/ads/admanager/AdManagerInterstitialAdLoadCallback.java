// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Result of AdManagerInterstitialAd.load, delivered on the main looper; both methods are no-ops. */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
