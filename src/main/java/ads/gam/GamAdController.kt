/*
 * Settles one suspended GAM load as a race between GAM's load callbacks and an mvAdLoaded app
 * event. The app event listener resumes with MvsdkWon. onGamAdLoaded resumes with GamWon at once,
 * or, when app events are used, starts a timer that resumes with GamWon after timeoutMs.
 * onGamAdFailed resumes with GamFailed. Each path checks continuation.isActive first, so only the
 * first outcome resumes. The event and failure paths cancel the shared timer scope and run the
 * onCancel cleanup. Only onGamAdLoaded sets scope, so a cancellation before that finds it null.
 */
package ads.gam

import app.errors.VastFormatException
import app.log.Logger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AppEventListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume

class GamAdController(
    private val timeoutMs: Long,
    private val dispatcher: CoroutineDispatcher,
    private val continuation: CancellableContinuation<GamResult<Any?>>
) {

    /**
     * Internal so that the cancel handlers in this package can stop a pending timeout through it.
     */
    internal var scope: CoroutineScope? = null

    fun appEventListener(onCancel: () -> Unit): AppEventListener {
        return AppEventListener { eventName, eventData ->
            Logger.log { appEventMessage(eventName) }

            // A repeated mvAdLoaded, or one that arrives after the timeout or a failure, finds the
            // continuation inactive and is only logged.
            if (eventName == "mvAdLoaded" && continuation.isActive) {
                // Cancel timeout - MVSDK won
                scope?.cancel()

                // Run cleanup - MVSDK won
                onCancel()

                Logger.log { mvAdLoadedMessage() }

                // Parse tracking URLs from mvAdLoaded event data if present
                val trackingUrls = if (eventData.isBlank()) {
                    GamTrackingUrls(null, null)
                } else {
                    // Malformed JSON falls back to empty URLs instead of failing the load. A
                    // missing key makes optString return an empty string, and a literal "null"
                    // counts as absent too.
                    runCatching {
                        val bannerData = JSONObject(eventData)
                        GamTrackingUrls(
                            impressionUrl = bannerData.optString("gam_imp_url")
                                .takeIf { it.isNotEmpty() && it != "null" },
                            clickUrl = bannerData.optString("gam_click_url")
                                .takeIf { it.isNotEmpty() && it != "null" }
                        )
                    }.getOrDefault(GamTrackingUrls(null, null))
                }

                continuation.resume(MvsdkWon(trackingUrls))
            }
        }
    }

    fun onGamAdLoaded(
        ad: Any?,
        useAppEvents: Boolean,
        onCancel: () -> Unit
    ) {
        if (!continuation.isActive) return

        Logger.log { adLoadedMessage() }

        // Apply timeout if app event listener is configured
        if (useAppEvents) {
            // A fresh Job gives the timer its own scope, so cancelling it leaves the suspended
            // caller untouched.
            val scope = CoroutineScope(dispatcher + Job())
            scope.launch {
                // Example with timeoutMs 600: an mvAdLoaded event 400 ms after onAdLoaded cancels
                // this delay and MVSDK wins, while one at 700 ms finds the continuation already
                // resumed with GamWon.
                delay(timeoutMs)
                if (continuation.isActive) {
                    onCancel()
                    Logger.log { timeoutMessage() }
                    continuation.resume(GamWon(ad))
                }
            }
            this.scope = scope
        } else {
            continuation.resume(GamWon(ad))
        }
    }

    fun onGamAdFailed(e: LoadAdError, onCancel: () -> Unit) {
        if (!continuation.isActive) return

        // Cancel timeout if error occurs
        scope?.cancel()

        // Run cleanup on failure
        onCancel()

        Logger.log { adFailedMessage(e) }
        continuation.resume(GamFailed(VastFormatException(e.message!!)))
    }

    private fun appEventMessage(eventName: String) = "Received app event: $eventName"
    private fun mvAdLoadedMessage() = "GAM AppEvent mvAdLoaded: MVSDK wins"
    private fun adLoadedMessage() = "GAM onAdLoaded"
    private fun timeoutMessage() = "GAM AppEvent timeout: GAM wins"
    private fun adFailedMessage(e: LoadAdError) = "GAM onAdFailedToLoad ${e.message}"
}
