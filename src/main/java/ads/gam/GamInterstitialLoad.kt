/*
 * Loads one Ad Manager interstitial inside a cancellable coroutine, turning the SDK's callback
 * into a suspended GamResult. The ad unit path comes from the request's unit params and the
 * resolved config path. A GamAdController holding the timeout, dispatcher and continuation is
 * handed to the load callback. The loaded ad sits in an AtomicReference that the callback and the
 * ClearInterstitialAppEventListener both use.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd
import app.config.PathResolver
import app.log.Logger
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.suspendCancellableCoroutine

private fun describeRequest(adUnitPath: String): String {
    return "Requesting GAM interstitial ad with path: $adUnitPath"
}

internal class GamInterstitialLoad(
    private val adRequest: IntermediateAd,
    private val loader: GamInterstitialLoader,
    private val activity: Activity,
) {
    suspend fun load(): GamResult<Any?> = suspendCancellableCoroutine { cont ->
        val adUnitPath = adRequest.adUnitParams.adUnitPath(
            PathResolver.resolvedGamPath(loader.configuration)
        )
        Logger.log { describeRequest(adUnitPath) }
        val gamRequest = loader.requestBuilder.buildRequest(adRequest)
        // A null bid sets this to false, so MV metadata is only checked for requests that carry a
        // bid.
        val checkMvMetadata = adRequest.bid != null

        val controller = GamAdController(
            timeoutMs = loader.timeoutMillis,
            dispatcher = loader.dispatcher,
            continuation = cont,
        )

        // Shared between the load callback and the cleanup below
        val loadedAd = AtomicReference<AdManagerInterstitialAd?>()
        val clearAppEventListener = ClearInterstitialAppEventListener(loadedAd)
        AdManagerInterstitialAd.load(
            activity,
            adUnitPath,
            gamRequest,
            InterstitialLoadCallback(
                loadedAd,
                checkMvMetadata,
                controller,
                clearAppEventListener,
            ),
        )
        // Registered after the load starts, so cancelling the coroutine hands the controller and
        // the clear listener to CancelInterstitialLoad.
        cont.invokeOnCancellation(CancelInterstitialLoad(controller, clearAppEventListener))
    }
}
