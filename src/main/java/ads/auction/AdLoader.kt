/*
 * Turns ad unit parameters into a ready ad for banner, interstitial or rewarded slots. Each load
 * method asks the targeter for bid keywords, fetches an ad with them, and wraps a loaded ad in an
 * adapter directly. A fallback or failed fetch goes through deliverOutcome instead. There a
 * failure with no bid is rethrown; otherwise an auction runs and a controller is built on the main
 * dispatcher from the ad config, the auction result and any fallback line item.
 */
package ads.auction

import android.app.Activity
import adview.AdConfig
import adview.AdSettings
import adview.AdSettingsSource
import targeting.BidTargeter
import bidding.BidCallback
import bidding.BidMapper
import bidding.BidStatus
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import app.log.Logger
import gam.GamBannerAdapter
import gam.GamInterstitialAdapter
import gam.GamRewardedAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fullscreen.AdAdapter
import fullscreen.InterstitialController
import fullscreen.RewardedController
import fetching.AdFetcher
import fetching.BannerFetchers
import fetching.FetchOutcome
import fetching.InterstitialFetchers
import fetching.LineItem
import fetching.RewardedFetchers
import banner.BannerAdapter
import banner.BannerController
import mediation.AuctionResult
import mediation.AuctionRunner
import bids.BidResult

internal class AdLoader(
    private val bidTargeter: BidTargeter,
    bannerFetcher: BannerFetchers,
    interstitialFetcher: InterstitialFetchers,
    rewardedFetcher: RewardedFetchers,
    private val auctionRunner: AuctionRunner,
    adSettings: AdSettings,
    private val adUnitId: String,
    private val bidMapper: BidMapper,
) {
    /**
     * Constructor arguments are narrowed here to the AdFetcher and AdSettingsSource types, so the
     * rest of the class calls only those interfaces.
     */
    private val bannerFetcher: AdFetcher<BannerAdUnitParams, AdManagerAdView, LineItem> = bannerFetcher
    private val interstitialFetcher: AdFetcher<InterstitialAdUnitParams, AdManagerInterstitialAd, LineItem> =
        interstitialFetcher
    private val rewardedFetcher: AdFetcher<RewardedAdUnitParams, RewardedAd, LineItem> = rewardedFetcher
    private val adSettings: AdSettingsSource = adSettings

    /**
     * adUnitIndex is passed to the targeter only for banners; both fullscreen loaders pass null in
     * its place.
     */
    suspend fun loadBanner(params: BannerAdUnitParams, activity: Activity, adUnitIndex: Int): BannerAdapter {
        val targetedKeywords = bidTargeter.target(params, adUnitIndex)
        // The callback is built before the fetch so that the direct adapter and the fallback
        // controller report into the same callback.
        val bidCallback = bidMapper.toCallback(targetedKeywords)
        return when (
            val outcome = bannerFetcher.fetch(request = targetedKeywords, activity = activity)
        ) {
            is FetchOutcome.Loaded -> GamBannerAdapter(outcome.ad, bidCallback)
            is FetchOutcome.Fallback,
            is FetchOutcome.Failed,
            -> deliverOutcome(targetedKeywords, outcome, activity, bidCallback, isFullscreen = false) { config, auction, scope, lineItem ->
                BannerController(
                    config,
                    auction,
                    scope,
                    adUnitId,
                    lineItem?.id,
                    lineItem?.name,
                    bidCallback,
                )
            }
        }
    }

    suspend fun loadInterstitial(params: InterstitialAdUnitParams, activity: Activity): AdAdapter {
        val targetedKeywords = bidTargeter.target(params, null)
        val bidCallback = bidMapper.toCallback(targetedKeywords)
        return when (val outcome = interstitialFetcher.fetch(request = targetedKeywords, activity = activity)) {
            is FetchOutcome.Loaded -> GamInterstitialAdapter(outcome.ad, bidCallback)
            is FetchOutcome.Fallback,
            is FetchOutcome.Failed,
            -> deliverOutcome(targetedKeywords, outcome, activity, bidCallback, isFullscreen = true) { config, auction, scope, lineItem ->
                InterstitialController(
                    config,
                    auction,
                    scope,
                    adUnitId,
                    lineItem?.id,
                    lineItem?.name,
                    bidCallback,
                )
            }
        }
    }

    /**
     * Unlike the other loaders, no bid callback is created here, and the controller ignores the
     * line item, so only the config, auction result, scope and adUnitId reach it.
     */
    suspend fun loadRewarded(params: RewardedAdUnitParams, activity: Activity): AdAdapter {
        val targetedKeywords = bidTargeter.target(params, null)
        return when (val outcome = rewardedFetcher.fetch(request = targetedKeywords, activity = activity)) {
            is FetchOutcome.Loaded -> GamRewardedAdapter(outcome.ad)
            is FetchOutcome.Fallback,
            is FetchOutcome.Failed,
            -> deliverOutcome(targetedKeywords, outcome, activity, bidCallback = null, isFullscreen = true) { config, auction, scope, _ ->
                RewardedController(config, auction, scope, adUnitId)
            }
        }
    }

    /**
     * Shared tail for all three loaders. It decides between rethrowing and auctioning, then builds
     * the controller with the lambda each caller supplies.
     */
    @Suppress("LongParameterList")
    private suspend fun <T : Any> deliverOutcome(
        targetedKeywords: BidResult,
        outcome: FetchOutcome<*, LineItem>,
        activity: Activity,
        bidCallback: BidCallback?,
        isFullscreen: Boolean,
        buildController: (AdConfig, AuctionResult, CoroutineScope, LineItem?) -> T,
    ): T {
        Logger.log { describeOutcome(outcome) }

        // A failed fetch with no bid leaves nothing to auction, so UNFILLED is reported and the
        // fetch's own error is thrown. A failed fetch that still has a bid falls through and is
        // auctioned with a null line item.
        if (outcome is FetchOutcome.Failed && targetedKeywords.bid == null) {
            bidCallback?.report(BidStatus.UNFILLED)
            @Suppress("TooGenericExceptionThrown") // Rethrows original exception
            throw outcome.error
        }

        // Only a Fallback carries a line item; after a Failed outcome this is null, so the
        // controller receives null id and name.
        val lineItem = (outcome as? FetchOutcome.Fallback)?.lineItem
        // getOrThrow turns a failed auction into an exception for the caller; no status is
        // reported to the bid callback on that path.
        val auctionResult = auctionRunner.run(targetedKeywords, isFullscreen).getOrThrow()
        // Settings lookup and controller construction run on the main dispatcher, and the
        // withContext block's own scope is what the builder receives.
        return withContext(Dispatchers.Main) {
            val config = adSettings.configFor(activity, isFullscreen)
            buildController(config, auctionResult, this, lineItem)
        }
    }

    private companion object {
        fun describeOutcome(outcome: FetchOutcome<*, LineItem>): String = "Gam request outcome: $outcome"
    }
}
