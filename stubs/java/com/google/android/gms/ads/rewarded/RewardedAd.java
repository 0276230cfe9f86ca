// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderFullScreenAd;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * A rewarded ad. show opens a Dialog with a grey placeholder (a click on it reports onAdClicked)
 * and a "Close" button; dismissing the Dialog grants the reward, then reports
 * onAdDismissedFullScreenContent.
 */
public final class RewardedAd {
    /** Test hook: when set, the next load fails with this error and clears it. */
    public static LoadAdError nextLoadError = null;

    private final Bundle adMetadata;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(Bundle adMetadata) {
        this.adMetadata = adMetadata;
    }

    /** Answers on the main looper with onAdLoaded or onAdFailedToLoad. */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            RewardedAdLoadCallback callback) {
        // Unlike the Google Mobile Ads SDK, this stub fetches nothing over the network and fails
        // only when nextLoadError was set.
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            Bundle metadata = new Bundle();
            if (request.hasBidTargeting()) {
                metadata.putString("AdTitle", "mvAdLoaded");
            }
            callback.onAdLoaded(new RewardedAd(metadata));
        });
    }

    /** "AdTitle" = "mvAdLoaded" when the request carried bid keys ("hb_..."), else empty. */
    public Bundle getAdMetadata() {
        return new Bundle(adMetadata);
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
     * Shows the Dialog, then reports onAdShowedFullScreenContent and onAdImpression. On dismissal
     * the listener gets a RewardItem (type "reward", amount 1), then the callback gets
     * onAdDismissedFullScreenContent. The callback is read when an event fires, so one detached
     * before then is not called.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The Google Mobile Ads SDK rewards only a user who meets the ad's reward condition; this
        // stub rewards every dismissal, even an immediate one.
        PlaceholderFullScreenAd.show(activity, () -> fullScreenContentCallback,
                () -> rewardListener.onUserEarnedReward(new RewardItem("reward", 1)));
    }
}
