/*
 * Public interstitial ad unit that hands loading, readiness, pause and resume, presenting and
 * teardown to a FullscreenAdUnitCore and turns core and session events into calls on the optional
 * listener. The lambdas read listener only when they fire, so a listener set after construction,
 * or swapped later, still gets events, and a null listener drops them.
 */
package com.evvirex.sdk.adunit.interstitial

import android.app.Activity
import androidx.annotation.VisibleForTesting
import interstitial.showInterstitial
import ads.AdEventListener
import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.error.AdError
import kotlinx.coroutines.CoroutineDispatcher

@Suppress("TooManyFunctions", "InstanceOfCheck")
class InterstitialAdUnit {
    /**
     * The core loads on ioDispatcher and delivers onAdLoaded on mainDispatcher. A loadAd call made
     * while a load is still running is ignored.
     */
    private val core =
        FullscreenAdUnitCore<InterstitialAdUnitParams>(
            adFormatName = "interstitial",
            loadSession = showInterstitial,
            onAdLoaded = { listener?.onAdLoaded() },
            onAdFailed = { error: AdError -> listener?.onAdFailed(error) },
            createSessionListener = {
                object : AdEventListener {
                    override fun onImpression() {
                        listener?.onImpressionRecorded()
                    }

                    /**
                     * This is left empty because InterstitialAdUnitListener has no reward callback
                     * to forward to.
                     */
                    override fun onReward() {}

                    override fun onAdClicked() {
                        listener?.onAdClicked()
                    }

                    override fun onAdClosed() {
                        listener?.onAdClosed()
                    }
                }
            },
        )

    var listener: InterstitialAdUnitListener? = null

    /**
     * The setters write straight through to the core, so tests must set them before loadAd for the
     * launch to use them.
     */
    @VisibleForTesting
    internal var ioDispatcher: CoroutineDispatcher
        get() = core.ioDispatcher
        set(value) {
            core.ioDispatcher = value
        }

    @VisibleForTesting
    internal var mainDispatcher: CoroutineDispatcher
        get() = core.mainDispatcher
        set(value) {
            core.mainDispatcher = value
        }

    fun isReady(): Boolean = core.isReady()

    @SuppressWarnings("InstanceOfCheck")
    fun loadAd(
        activity: Activity,
        params: InterstitialAdUnitParams,
    ) = core.loadAd(activity, params)

    fun onPause() = core.onPause()

    fun onResume() = core.onResume()

    fun present(activity: Activity) = core.present(activity)

    fun destroy() = core.destroy()
}
