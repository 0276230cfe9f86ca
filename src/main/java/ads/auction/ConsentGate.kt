/*
 * Gates an auction on the consent manager. When the supplied predicate says consent is required,
 * it waits up to ten seconds for consent to settle. If consent has not settled by then, it logs
 * the timeout and throws a VastError so the auction does not start.
 */
package ads.auction

import app.log.Logger
import consent.ConsentRepository
import privacy.ConsentProvider
import vast.VastError

internal class ConsentGate(
    consentProvider: ConsentRepository,
    private val consentRequired: () -> Boolean,
) {
    private val consentProvider: ConsentProvider = consentProvider

    /**
     * consentRequired is re-evaluated on every call, so a change in the predicate's answer takes
     * effect on the next auction.
     */
    suspend fun awaitConsent() {
        if (!consentRequired()) return
        val settled = consentProvider.awaitConsentWithin(TIMEOUT_MS)
        if (!settled) {
            Logger.error(null) { describeTimeout(this) }
            throw VastError(
                "Consent manager did not settle within ${TIMEOUT_MS}ms; refusing to auction",
            )
        }
    }

    private companion object {
        /**
         * Upper bound in milliseconds passed to awaitConsentWithin and quoted in both timeout
         * messages.
         */
        const val TIMEOUT_MS: Long = 10_000L

        fun describeTimeout(@Suppress("UNUSED_PARAMETER") gate: ConsentGate): String =
            "Consent manager did not settle within ${TIMEOUT_MS}ms. " +
                "Refusing to auction — call MVSDK.checkAndPresentConsentIfNeeded() to run the consent flow."
    }
}
