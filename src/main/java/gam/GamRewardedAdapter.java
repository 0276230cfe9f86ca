/*
 * Wraps a loaded Ad Manager rewarded ad. Construction attaches a content callback, and each show
 * call passes an earned-reward listener that calls handleReward. That method logs the reward, then
 * calls onReward on the current listener, if one is set. destroy clears the listener and detaches
 * the content callback.
 */
package gam;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import callbacks.AdEventCallbacks;

import fullscreen.FullScreenAdapter;

import kotlin.jvm.functions.Function0;

import app.log.Logger;

/**
 * Adapts a Google Ad Manager rewarded ad to the SDK's full-screen interface.
 *
 * The ad is shown over the given Activity via [show]; an earned reward is
 * logged and forwarded to the listener's onReward().
 */
public final class GamRewardedAdapter implements FullScreenAdapter {

    public final RewardedAd rewardedAd;
    public AdEventCallbacks listener;

    public GamRewardedAdapter(RewardedAd rewardedAd) {
        super();

        this.rewardedAd = rewardedAd;

        // The callback gets this adapter, so it sees whatever listener is set later.
        rewardedAd.setFullScreenContentCallback(new GamRewardedCallback(this));
    }

    @Override
    public final void setListener(AdEventCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public final void show(Activity activity) {
        // A new reward listener is passed on each show, and it reads the adapter's listener field
        // only when the reward arrives.
        this.rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public final void onUserEarnedReward(RewardItem rewardItem) {
                GamRewardedAdapter.handleReward(GamRewardedAdapter.this, rewardItem);
            }
        });
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void destroy() {
        // Once this is null, a reward that still arrives is logged but not forwarded.
        this.listener = null;
        this.rewardedAd.setFullScreenContentCallback(null);
    }

    public static final void handleReward(GamRewardedAdapter view, RewardItem rewardItem) {
        // The message is built inside the lambda, not before this call.
        Logger.log(new Function0() {
            @Override
            public final Object invoke() {
                return GamRewardedAdapter.describeReward(rewardItem);
            }
        });

        AdEventCallbacks l = view.listener;
        if (l != null) l.onReward();
    }

    public static final String describeReward(RewardItem rewardItem) {
        // A reward of type "coins" with amount 10 gives "GAM rewarded: user earned reward
        // type=coins amount=10".
        return "GAM rewarded: user earned reward type=" + rewardItem.getType() + " amount=" + rewardItem.getAmount();
    }
}
