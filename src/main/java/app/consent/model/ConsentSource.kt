/*
 * Callers record the CMP expectation, purposes access and completion here, and may suspend on
 * waitForConsent until signals arrive or the time runs out.
 */
package app.consent.model

/** Where the SDK writes what it learns about consent; [app.consent.ConsentStore] implements it. */
interface ConsentSource {
    fun updateCmpExpected(value: Boolean)

    fun updatePurposesAccess(value: Boolean?)

    fun updateCompleted(completed: Boolean)

    /** True if consent signals are present within [timeout] ms. */
    suspend fun waitForConsent(timeout: Long): Boolean
}
