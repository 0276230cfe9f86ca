// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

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
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.GRAY);
        placeholder.setContentDescription("Ad placeholder");
        placeholder.setOnClickListener(v -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdClicked();
            }
        });
        layout.addView(placeholder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
