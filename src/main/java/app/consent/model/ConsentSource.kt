package app.consent.model

/** Where the SDK writes what it learns about consent; [app.consent.ConsentStore] implements it. */
interface ConsentSource {
    fun updateFlag(value: Boolean)

    fun updateBoxed(value: Boolean?)

    fun updateCompleted(completed: Boolean)

    /** True if consent signals are present within [timeout] ms. */
    suspend fun waitForConsent(timeout: Long): Boolean
}
