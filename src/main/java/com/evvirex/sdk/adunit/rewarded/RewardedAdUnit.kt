/*
 * Wraps a generic fullscreen ad core set up for the "rewarded" format. Public lifecycle calls go
 * straight to the core. The core's load-success and load-failure callbacks, and each per-session
 * event listener it builds through createSessionListener, are passed on to the optional listener.
 * Every relay uses a null-safe call, so events that arrive while no listener is set are silently
 * dropped.
 */
package com.evvirex.sdk.adunit.rewarded

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.error.AdError
import ads.AdEventListener
import kotlinx.coroutines.CoroutineDispatcher
import rewardedads.ShowRewardedAdAction

class RewardedAdUnit {
    var listener: RewardedAdUnitListener? = null
    /**
     * The core is built during construction. Its lambdas read listener when an event fires, so a
     * listener set after construction, or swapped later, still receives callbacks.
     */
    private val core = FullscreenAdUnitCore<RewardedAdUnitParams>(
        adFormatName = "rewarded",
        loadSession = ShowRewardedAdAction()::invoke,
        onAdLoaded = { handleAdLoaded() },
        onAdFailed = { handleAdFailed(it) },
        createSessionListener = { createCoreListener() },
    )

    /**
     * Test-only hook. Reads and writes pass straight through to the core's dispatcher, and this
     * class keeps no copy of it.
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

    val isReady: Boolean
        get() = core.isReady()

    fun loadAd(activity: Activity, params: RewardedAdUnitParams) =
        core.loadAd(activity, params)

    fun onPause() = core.onPause()

    fun onResume() = core.onResume()

    fun present(activity: Activity) = core.present(activity)

    fun destroy() = core.destroy()

    companion object {
        // The elvis to Unit keeps the expression's type Unit whether or not a listener is present.
        private fun RewardedAdUnit.handleAdLoaded() = listener?.onAdLoaded() ?: Unit

        private fun RewardedAdUnit.handleAdFailed(error: AdError) = listener?.onAdFailed(error) ?: Unit

        // Maps the core's event names onto the listener's names, for example onImpression becomes
        // onImpressionRecorded.
        private fun RewardedAdUnit.createCoreListener(): AdEventListener {
            return object : AdEventListener {
                override fun onAdClicked() = listener?.onAdClicked() ?: Unit

                override fun onAdClosed() = listener?.onAdClosed() ?: Unit

                override fun onImpression() = listener?.onImpressionRecorded() ?: Unit

                override fun onReward() = listener?.onRewardEarned() ?: Unit
            }
        }
    }
}
