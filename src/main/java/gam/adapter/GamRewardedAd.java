/*
 * Adapts an Ad Manager rewarded ad to a reward host. Construction installs a GamRewardedListener
 * for impression, click and dismissal. The reward itself arrives through the earned-reward
 * callback passed to show in bindActivity, which logs the reward type and amount and then calls
 * onReward. Unlike the banner and interstitial adapters, this class holds no impression tracker,
 * so no beacon is recorded. destroy clears the listener and detaches the full-screen callback.
 */
package gam.adapter;

import android.app.Activity;

import ad.session.RewardHost;
import ads.AdEventListener;
import app.log.Logger;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class GamRewardedAd implements RewardHost {
    public final RewardedAd rewardedAd;
    public AdEventListener eventListener;

    public GamRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(new GamRewardedListener(this));
    }

    public static final String rewardMessage(RewardItem reward) {
        return "GAM rewarded: user earned reward type=" + reward.getType() + " amount=" + reward.getAmount();
    }

    @Override public void bindListener(AdEventListener listener) {
        eventListener = listener;
    }
    @Override public void bindActivity(Activity activity) {
        rewardedAd.show(activity, (rewardItem) -> {
            // The listener is read when the reward fires, not when show is called, so binding or
            // clearing it in between takes effect.
            Logger.d(() -> rewardMessage(rewardItem));
            AdEventListener listener = eventListener;
            if (listener != null) {
                listener.onReward();
            }
        });
    }
    @Override public void onPause() {
    }
    @Override public void onResume() {
    }

    @Override
    public void destroy() {
        eventListener = null;
        rewardedAd.setFullScreenContentCallback(null);
    }
}
