/*
 * Loads banner, interstitial and rewarded ads. Each load builds request params and asks the
 * matching GAM loader first, returning a GAM-backed session when GAM wins. Otherwise resolveAd
 * falls back to the bid carried in the params, resolves its creative, renders it on the main
 * thread and wraps it in a session made by the caller's factory. Banner and interstitial loads
 * share one impression tracker between the GAM and fallback paths, while rewarded loads create
 * none.
 */
package app.consent2

import android.app.Activity
import adrequest.AdRequestParamsBuilder
import ads.gam.GamAdHandler
import ads.gam.GamFailed
import ads.gam.GamInterstitialLoader
import ads.gam.GamResult
import ads.gam.GamRewardedLoader
import ads.gam.GamTrackingUrls
import ads.gam.GamWon
import ads.gam.MvsdkWon
import ad.core.AdContainer
import ad.core.AdRenderer
import ad.session.FullscreenAdSession
import ad.session.InterstitialAdSession
import ad.session.RewardedAdSession
import app.ad.model.Ad
import app.ad.model.CreativeResolver
import app.ads.session.BannerAdSession
import app.ads.session.MvsdkAdSession
import app.auction.IntermediateAd
import app.log.Logger
import gam.adapter.GamBannerAd
import gam.adapter.GamInterstitialAd
import gam.adapter.GamRewardedAd
import impression.Beacon
import impression.ImpressionTracker
import impression.ImpressionTrackerFactory
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdUnitLoader(
    private val paramsBuilder: AdRequestParamsBuilder,
    private val bannerFetcher: GamAdHandler,
    private val interstitialFetcher: GamInterstitialLoader,
    private val rewardedFetcher: GamRewardedLoader,
    private val creativeResolver: CreativeResolver,
    private val renderer: AdRenderer,
    private val scriptLoader: ScriptLoader,
    private val impressionTrackerFactory: ImpressionTrackerFactory,
) {

    /**
     * Banner is the only format that passes a refresh count into buildParams; the fullscreen loads
     * pass null.
     */
    suspend fun loadBanner(adRequest: BannerAdUnitParams, activity: Activity, refreshCount: Int): BannerAdSession {
        val params = paramsBuilder.buildParams(adRequest, refreshCount)
        // The tracker is created before the GAM request so the same instance reaches whichever
        // session is built. It also lets resolveAd report an unfilled beacon.
        val impressionTracker = impressionTrackerFactory.createTracker(params)
        val result = bannerFetcher.load(params, activity)
        // The when covers GamWon, MvsdkWon and GamFailed. On GamWon the gamObject is cast to this
        // format's GAM type, and a different type would throw ClassCastException.
        return when (result) {
            is GamWon<*> -> GamBannerAd(result.gamObject as AdManagerAdView, impressionTracker)
            is MvsdkWon, is GamFailed -> resolveAd(
                params = params,
                gamResult = result,
                activity = activity,
                impressionTracker = impressionTracker,
                isFullscreen = false,
                adFactory = { container, ad, scope, trackingUrls ->
                    MvsdkAdSession(
                        container,
                        ad,
                        scope,
                        scriptLoader.omidScript,
                        trackingUrls?.impressionUrl,
                        trackingUrls?.clickUrl,
                        impressionTracker,
                    )
                }
            )
        }
    }

    suspend fun loadInterstitial(adRequest: InterstitialAdUnitParams, activity: Activity): FullscreenAdSession {
        // Fullscreen requests pass a null refresh count.
        val params = paramsBuilder.buildParams(adRequest, null)
        val impressionTracker = impressionTrackerFactory.createTracker(params)
        val result = interstitialFetcher.load(params, activity)
        return when (result) {
            is GamWon<*> -> GamInterstitialAd(result.gamObject as AdManagerInterstitialAd, impressionTracker)
            is MvsdkWon, is GamFailed -> resolveAd(
                params = params,
                gamResult = result,
                activity = activity,
                impressionTracker = impressionTracker,
                isFullscreen = true,
                adFactory = { container, ad, scope, trackingUrls ->
                    InterstitialAdSession(
                        container,
                        ad,
                        scope,
                        scriptLoader.omidScript,
                        trackingUrls?.impressionUrl,
                        trackingUrls?.clickUrl,
                        impressionTracker,
                    )
                }
            )
        }
    }

    /**
     * No impression tracker is built here. An unfilled failure therefore sends no beacon, and the
     * factory ignores the tracking URLs.
     */
    suspend fun loadRewarded(adRequest: RewardedAdUnitParams, activity: Activity): FullscreenAdSession {
        val params = paramsBuilder.buildParams(adRequest, null)
        val result = rewardedFetcher.load(params, activity)
        return when (result) {
            is GamWon<*> -> GamRewardedAd(result.gamObject as RewardedAd)
            is MvsdkWon, is GamFailed -> resolveAd(
                params = params,
                gamResult = result,
                activity = activity,
                impressionTracker = null,
                isFullscreen = true,
                adFactory = { container, ad, scope, _ ->
                    RewardedAdSession(container, ad, scope, scriptLoader.omidScript)
                }
            )
        }
    }

    /**
     * This is the path for every outcome except a GAM win. A GAM failure with no bid in params is
     * final: UNFILLED is tracked if a tracker exists, and GAM's cause is rethrown. A GAM failure
     * with a bid, or an MvsdkWon, goes on to the creative. Only MvsdkWon carries tracking URLs, so
     * after a GAM failure the factory receives null.
     */
    private suspend fun <T> resolveAd(
        params: IntermediateAd,
        gamResult: GamResult<*>,
        activity: Activity,
        impressionTracker: ImpressionTracker?,
        isFullscreen: Boolean,
        adFactory: (AdContainer, Ad, CoroutineScope, GamTrackingUrls?) -> T,
    ): T {
        Logger.log { "Gam request outcome: $gamResult" }
        if (gamResult is GamFailed && params.bid == null) {
            impressionTracker?.track(Beacon.UNFILLED)
            throw gamResult.cause
        }
        val trackingUrls = (gamResult as? MvsdkWon)?.trackingUrls
        // getOrThrow passes the resolver's failure on to the caller of the load method, before any
        // work is done on the main thread.
        val resolvedAd = creativeResolver.resolve(params, isFullscreen).getOrThrow()
        // Scope creation and rendering run on Main. The factory is called inside renderAdView's
        // callback with the rendered container.
        return withContext(Dispatchers.Main) {
            // The scope is created from the activity, and the same instance goes to renderAdView
            // and to the session the factory builds.
            val scope = ad.util.contextualCoroutineScope(
                context = activity,
                name = "render_ad_scope",
                viewBackground = false
            )
            renderAdView(resolvedAd, activity, isFullscreen, renderer, scope) { container ->
                adFactory(container, resolvedAd, scope, trackingUrls)
            }
        }
    }

}
