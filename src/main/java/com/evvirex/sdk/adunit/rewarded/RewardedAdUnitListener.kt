/*
 * Callbacks a rewarded ad unit relays: load result, clicks, closing, impressions and earned
 * rewards.
 */
package com.evvirex.sdk.adunit.rewarded

import com.evvirex.sdk.error.AdError

interface RewardedAdUnitListener {
    fun onAdLoaded()

    fun onAdFailed(adError: AdError)

    fun onAdClicked()

    fun onAdClosed()

    fun onImpressionRecorded()

    fun onRewardEarned()
}
