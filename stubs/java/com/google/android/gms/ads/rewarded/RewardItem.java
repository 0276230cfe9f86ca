// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.rewarded;

/** The reward handed to OnUserEarnedRewardListener. */
public final class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
