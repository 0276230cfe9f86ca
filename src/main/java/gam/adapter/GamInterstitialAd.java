/*
 * Adapts a loaded Ad Manager interstitial to a reward host. The full-screen callback set at
 * construction reads eventListener and impressionTracker from this object. bindActivity shows the
 * ad, and events raised before bindListener find no listener and are dropped. Pause and resume do
 * nothing. destroy drops the listener and detaches the callback, so later SDK events reach
 * nothing.
 */
package gam.adapter;

import android.app.Activity;

import ad.session.RewardHost;
import impression.ImpressionTracker;
import ads.AdEventListener;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

public final class GamInterstitialAd implements RewardHost {
    public final AdManagerInterstitialAd interstitialAd;
    public AdEventListener eventListener;
    public final ImpressionTracker impressionTracker;

    public GamInterstitialAd(AdManagerInterstitialAd interstitialAd, ImpressionTracker impressionTracker) {
        this.interstitialAd = interstitialAd;
        this.impressionTracker = impressionTracker;
        interstitialAd.setFullScreenContentCallback(new GamInterstitialListener(this));
    }

    @Override public void bindListener(AdEventListener listener) {
        eventListener = listener;
    }

    @Override public void bindActivity(Activity activity) {
        interstitialAd.show(activity);
    }

    @Override public void onPause() {
    }
    @Override public void onResume() {
    }

    @Override
    public void destroy() {
        eventListener = null;
        interstitialAd.setFullScreenContentCallback(null);
    }
}
