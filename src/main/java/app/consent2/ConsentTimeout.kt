/*
 * When consent is required, this waits for consent to settle, within a deadline that the first
 * call sets. Later calls share that deadline, so together they never wait past timeoutMillis from
 * the first call. A timeout is logged at most once per instance.
 */
package app.consent2

import android.os.SystemClock
import app.consent.ConsentStore
import app.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class ConsentTimeout(
    private val consentSource: ConsentStore,
    private val consentRequired: () -> Boolean,
    private val timeoutMillis: Long = 10_000L,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private val deadlineMillis = AtomicLong(-1L)
    private val timeoutLogged = AtomicBoolean(false)

    suspend fun awaitConsent() {
        if (!consentRequired()) return

        // Only the first call sets the deadline. For example, a first call at clock 5_000 with the
        // default timeout gives 15_000, so a call at 12_000 waits at most 3_000.
        deadlineMillis.compareAndSet(-1L, clock() + timeoutMillis)
        val remaining = deadlineMillis.get() - clock()
        // Once the deadline has passed, waitForConsent is skipped, and a false return from it also
        // counts as a timeout. The method returns normally in either case.
        if (remaining <= 0L || !consentSource.waitForConsent(remaining)) {
            if (timeoutLogged.compareAndSet(false, true)) {
                Logger.logWithThrowable(null) {
                    "Consent manager did not settle within ${timeoutMillis}ms; auctioning without device identifiers. " +
                        "Call MVSDK.checkAndPresentConsentIfNeeded() to run the consent flow."
                }
            }
        }
    }
}
