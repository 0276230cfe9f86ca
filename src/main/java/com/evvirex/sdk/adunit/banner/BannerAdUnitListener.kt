package com.evvirex.sdk.adunit.banner

import com.evvirex.sdk.error.AdError

/**
 * Callbacks for the [BannerAdUnit].
 *
 * All methods in the listener are invoked on the Main thread
 */
interface BannerAdUnitListener {

    /**
     * Invoked when an ad is successfully loaded into the [BannerAdUnit].
     *
     * This can be used to make the ad view visible if you happen to
     * hide it when first creating the view.
     *
     */
    fun onAdLoaded()

    /**
     * Invoked when an [AdError] is encountered and no ad is visible in the
     * [BannerAdUnit].
     *
     * @param adError The error encountered which caused the ad to fail
     */
    fun onAdFailed(adError: AdError)

    /**
     * Invoked when a [BannerAdUnit] is closed. This can be used to hide
     * the view once it has been closed
     */
    fun onAdClosed()

    /**
     * Invoked when an ad's impression has been recorded
     */
    fun onImpressionRecorded()

    /**
     * Invoked when an ad has been clicked on by the end user
     */
    fun onAdClicked()
}
