// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlaceholderFullScreenAd;

/**
 * An interstitial. show(Activity) opens a Dialog with a grey placeholder (a click on it reports
 * onAdClicked) and a "Close" button; dismissing the Dialog reports
 * onAdDismissedFullScreenContent.
 */
public final class AdManagerInterstitialAd {
    /** Test hook: when set, the next load fails with this error and clears it. */
    public static LoadAdError nextLoadError = null;

    private AppEventListener appEventListener;
    private FullScreenContentCallback fullScreenContentCallback;

    private AdManagerInterstitialAd() {
    }

    /**
     * Answers on the main looper with onAdLoaded or onAdFailedToLoad. After onAdLoaded, a request
     * with bid keys sends the "mvAdLoaded" app event, in a later main-looper task, to the app
     * event listener set on the ad by then (none set: no event).
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        // Unlike the Google Mobile Ads SDK, which requests an ad over the network and can fail for
        // many reasons, this stub makes no request, ignores context and adUnitId, and fails only
        // when nextLoadError was set.
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            AdManagerInterstitialAd ad = new AdManagerInterstitialAd();
            callback.onAdLoaded(ad);
            if (request.hasBidTargeting()) {
                handler.post(() -> {
                    AppEventListener listener = ad.appEventListener;
                    if (listener != null) {
                        listener.onAppEvent("mvAdLoaded", request.mvAdLoadedEventData());
                    }
                });
            }
        });
    }

    /** May be null. */
    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    /** Null detaches the listener. */
    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /** May be null. */
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    /** Null detaches the callback. */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Shows the Dialog, then reports onAdShowedFullScreenContent and onAdImpression. The callback
     * is read when an event fires, so one detached before then is not called.
     */
    public void show(Activity activity) {
        PlaceholderFullScreenAd.show(activity, () -> fullScreenContentCallback, () -> { });
    }
}
