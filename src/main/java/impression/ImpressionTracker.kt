/*
 * Fires at most one impression beacon per tracker: track first checks that mitUrl is an http or
 * https URL with a host, then flips sent so only one call ever launches FireBeacon on the given
 * scope, and later calls just log.
 */
package impression

import app.log.Logger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ImpressionTracker(
    val mitUrl: String,
    val sellerKey: String,
    val context: ImpressionContext,
    val seedKeyProvider: SeedKeyProvider,
    val scope: CoroutineScope,
) {

    val trackingId = "V2:" + UUID.randomUUID().toString()
    val sent = AtomicBoolean(false)

    fun track(beacon: Beacon) {
        if (!UrlBuilder.isValidHttpUrl(mitUrl)) {
            Logger.warn { invalidUrlMessage(beacon) }
            return
        }
        // The URL check runs first so an invalid URL never uses up the single send, and
        // compareAndSet stops two concurrent callers from both launching.
        if (!sent.compareAndSet(false, true)) {
            Logger.debug { alreadySentMessage(beacon) }
            return
        }

        scope.launch { FireBeacon(this@ImpressionTracker, beacon)() }
    }

    private fun invalidUrlMessage(beacon: Beacon): String {
        return "ImpressionTracker: INVALID mit_url ($mitUrl) — ${beacon.label} beacon NOT sent."
    }

    private fun alreadySentMessage(beacon: Beacon): String {
        return "ImpressionTracker: pixel already used, skipping ${beacon.label}"
    }
}
