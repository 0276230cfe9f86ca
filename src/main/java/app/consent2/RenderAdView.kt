/*
 * Runs an AdRenderer and hands its container to block. The given scope is cancelled on every
 * failure path, so the renderer's work does not outlive the failure: when render throws, when it
 * returns null, and when block throws.
 */
package app.consent2

import ad.core.AdContainer
import ad.core.AdRenderer
import android.app.Activity
import app.ad.model.Ad
import app.errors.VastParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Renders an ad view in [coroutineScope] (a main-thread scope observed by the activity's lifecycle)
 * and hands the result to [block]. The scope is cancelled if rendering or [block] fails.
 */
suspend fun <T> renderAdView(
    ad: Ad,
    activity: Activity,
    isFullscreen: Boolean,
    renderer: AdRenderer,
    coroutineScope: CoroutineScope,
    block: (AdContainer) -> T,
): T {

    // The leading space keeps the error message single-spaced when the mode is empty.
    val mode = if (isFullscreen) " fullscreen" else ""
    // If rendering throws, the new scope is cancelled before rethrowing, so it does not outlive
    // the failure.
    val adContainer = try {
        // The renderer gets the same scope, so anything it launches there is stopped by the
        // cancels below.
        renderer.render(ad, activity, coroutineScope, isFullscreen)
    }catch (e: Exception){
        //Just so that coroutine scope gets cancelled
        coroutineScope.cancel()
        // The renderer's own exception is rethrown as is, not wrapped in a VastParseException.
        throw e
    }
    return try {
        // A null container is reported as a VastParseException. The catch below cancels the scope
        // for it and for any exception from block.
        val result = adContainer
            ?: throw VastParseException("Failed to render Brightlane$mode view")
        // On success the scope stays alive; only the lifecycle observer or the receiver of block
        // can end it.
        block(result)
    }catch (e: Exception){
        coroutineScope.cancel()
        // The caller receives the exception only after the scope has been cancelled.
        throw e
    }
}
