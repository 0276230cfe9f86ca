/*
 * Callbacks that an app implements to hear of interstitial load results, clicks, closes and
 * impressions.
 */
package com.evvirex.sdk.adunit.interstitial

import com.evvirex.sdk.error.AdError

interface InterstitialAdUnitListener {
    fun onAdLoaded()

    fun onAdFailed(adError: AdError)

    fun onAdClicked()

    fun onAdClosed()

    fun onImpressionRecorded()
}
