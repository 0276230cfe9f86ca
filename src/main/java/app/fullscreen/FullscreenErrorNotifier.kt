/*
 * Passes a fullscreen ad failure to the core's onAdFailed handler from a suspending call.
 */
package app.fullscreen

import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.error.AdError

private class FullscreenErrorNotifier(private val core: FullscreenAdUnitCore, private val error: AdError) {

    suspend fun run() {
        core.onAdFailed(error)
    }
}
