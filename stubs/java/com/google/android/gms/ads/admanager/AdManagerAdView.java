// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * A banner view. loadAd answers on the main looper with a grey placeholder child and
 * onAdLoaded, then, for a request with bid keys, the "mvAdLoaded" app event.
 */
public final class AdManagerAdView extends FrameLayout {
    /** Test hook: when set, the next loadAd (of any banner) fails with this error and clears it. */
    public static LoadAdError nextLoadError = null;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean paused;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** May be null. */
    public AdListener getAdListener() {
        return adListener;
    }

    /** May be null. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** May be null. */
    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    /** Null detaches the listener. */
    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /**
     * Answers on the main looper. Listeners are read when the answer runs, so one cleared in
     * between is not called. A view destroyed by then gets no answer.
     */
    public void loadAd(AdManagerAdRequest request) {
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
                return;
            }
            showPlaceholder();
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
            AppEventListener eventListener = appEventListener;
            if (request.hasBidTargeting() && eventListener != null && !destroyed) {
                eventListener.onAppEvent("mvAdLoaded", request.mvAdLoadedEventData());
            }
        });
    }

    /** Replaces the children with a grey view of the ad size (dp), or filling this view. */
    private void showPlaceholder() {
        removeAllViews();
        View placeholder = new View(getContext());
        placeholder.setBackgroundColor(Color.GRAY);
        placeholder.setContentDescription("Ad placeholder");
        placeholder.setOnClickListener(v -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(adSize.getWidth() * density);
            height = Math.round(adSize.getHeight() * density);
        }
        addView(placeholder, new FrameLayout.LayoutParams(width, height));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Removes the children; a pending load then gives no answer. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /** Test hook: true after pause() until resume(). */
    public boolean isPaused() {
        return paused;
    }

    /** Test hook: true after destroy(). */
    public boolean isDestroyed() {
        return destroyed;
    }
}
