/*
 * Loads a GAM banner for a banner ad unit and reports which side of the race won. On the Main
 * dispatcher, it builds an AdManagerAdView with the resolved ad unit path and the first listed
 * size. It then suspends in loadAd, where a GamAdController, a GamBannerAdListener and an optional
 * app event listener share one continuation. App events are used only when the ad carries a bid.
 * When MVSDK wins or the load fails, the view is destroyed; a GamWon result leaves it alive.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd
import app.config.Configuration
import app.config.PathResolver
import app.log.Logger
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import gam.adapter.GamAdRequestBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class GamAdHandler(
    private val configuration: Configuration,
    private val requestFactory: GamAdRequestBuilder,

    ) : AdHandler {

    /** Timeout for waiting for delayed GAM app event (e.g., mvAdLoaded) */
    private val timeoutMs: Long = 600L

    /** Dispatcher for coroutine operations */
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main

    override suspend fun load(
        ad: IntermediateAd,
        activity: Activity
    ): GamResult<*> =
        withContext(dispatcher) {
            // Non-banner params throw IllegalStateException instead of producing a GamFailed
            // result.
            val bannerParams = (ad.adUnitParams as? BannerAdUnitParams) ?: throw IllegalStateException(
                "BannerGamHandler requires BannerAdUnitParams",
            )

            val adUnitPath = bannerParams.adUnitPath(PathResolver.resolvedGamPath(configuration))
            Logger.log { requestMessage(adUnitPath) }

            val adView = AdManagerAdView(activity)
            adView.adUnitId = adUnitPath

            // Only the first size is requested, and first() throws NoSuchElementException on an
            // empty list.
            val (width, height) = bannerParams.sizes.first()
            adView.setAdSize(AdSize(width, height))

            val adRequest = requestFactory.buildRequest(ad)
            // Only bidded ads wait for mvAdLoaded; without a bid, GAM wins as soon as it loads.
            val useAppEvents = (ad.bid != null)

            loadAd(adView, adRequest, useAppEvents)
        }

    private fun requestMessage(adUnitPath: String) = "Requesting GAM ad with path: $adUnitPath"

    // Internal implementation with race condition logic
    private suspend fun loadAd(
        adView: AdManagerAdView,
        adRequest: AdManagerAdRequest,
        useAppEvents: Boolean
    ): GamResult<Any?> {
        // Whichever of the controller's paths resumes first decides the value that comes back
        // here.
        val result = suspendCancellableCoroutine<GamResult<Any?>> { continuation ->
            val controller = GamAdController(timeoutMs, dispatcher, continuation)
            val onCancel = ClearAppEventListener(adView)

            if (useAppEvents) {
                // The event listener is attached before loadAd, so it is in place for the whole
                // request.
                adView.appEventListener = controller.appEventListener(onCancel)
            }

            adView.adListener = GamBannerAdListener(
                controller,
                adView,
                useAppEvents,
                onCancel
            )

            // Load the ad
            adView.loadAd(adRequest)

            // Handle coroutine cancellation
            continuation.invokeOnCancellation(CancelGamLoad(controller, onCancel))
        }

        // Destroy the banner if MVSDK won or the load failed
        if (result is MvsdkWon || result is GamFailed) {
            // The GAM banner is not shown then, so its view is released.
            adView.destroy()
        }

        return result
    }
}
