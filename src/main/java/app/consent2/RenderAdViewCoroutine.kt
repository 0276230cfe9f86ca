package app.consent2

import ad.core.AdContainer
import ad.core.AdRenderer
import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import ads.gam.GamTrackingUrls
import app.ad.model.Ad
import app.errors.VastParseException
import app.log.CoroutineScopeCanceller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Renders an ad view in a new main-thread scope observed by the activity's lifecycle
 * and hands the result to [block]. The scope is cancelled if rendering or [block] fails.
 */
suspend fun <T> renderAdView(
    loader: AdLoader,
    activity: Activity,
    request: Ad,
    isFullscreen: Boolean,
    block: (AdContainer, Ad, CoroutineScope, GamTrackingUrls) -> T,
    trackingUrls: GamTrackingUrls
): T? {
    // Main-thread scope observed by the activity's lifecycle
    val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob()).apply {
        (activity as LifecycleOwner).lifecycle.addObserver(
            CoroutineScopeCanceller(this)
        )
    }

    // The leading space keeps the error message single-spaced when the mode is empty.
    val mode = if (isFullscreen) " fullscreen" else ""
    // If rendering throws, the new scope is cancelled before rethrowing, so it does not outlive
    // the failure.
    val adContainer = try {
        (loader.renderer as AdRenderer).render(request, activity, coroutineScope, isFullscreen)
    }catch (e: Exception){
        //Just so that coroutine scope gets cancelled
        coroutineScope.cancel()
        throw e
    }
    return try {
        // A null container is reported as a VastParseException. The catch below cancels the scope
        // for it and for any exception from block.
        val result = adContainer
            ?: throw VastParseException("Failed to render Brightlane$mode view")
        // On success the scope stays alive; only the lifecycle observer or the receiver of block
        // can end it.
        block(result, request, coroutineScope, trackingUrls)
    }catch (e: Exception){
        coroutineScope.cancel()
        throw e
    }
}
