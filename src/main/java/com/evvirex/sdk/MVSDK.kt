package com.evvirex.sdk

import android.app.Activity
import android.content.Context
import app.consent.jobs.SdkComponent
import app.log.Logger
import com.evvirex.sdk.error.AdError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.annotations.VisibleForTesting

object MVSDK {

    internal var initialized = false
    internal var initializing = false

    // Held as a nullable because checkAndPresentConsentIfNeeded may be called before
    // initialize(); the not-initialized branch must be able to detect this without throwing.
    private var sdkComponentOrNull: SdkComponent? = null

    // Targeting configuration for ad requests.
    val targeting: Targeting = Targeting()

    /** The current SDK version. */
    val version: String get() = "1.6.2"

    /** Whether the SDK has been initialized. */
    val isInitialized: Boolean get() = initialized

    /**
     * Throws the same exception type a lateinit property would, for callers that expect that.
     */
    internal val sdkComponent: SdkComponent
        get() = sdkComponentOrNull
            ?: throw UninitializedPropertyAccessException("lateinit property sdkComponent has not been initialized")

    /** Enables COPPA mode. */
    var coppa: Boolean = false

    // Forced regulation (testing/debugging only).
    // Set to a regulation value to fake the regulation type for testing.
    // Set to null (the default) to let the CMP use the user's actual jurisdiction.
    // Do NOT set this in production builds.
    var forceRegulation: String? = null
        set(value) {
            field = value
            // Only a non-null value is logged; clearing back to null is silent.
            if (value != null) {
                Logger.info { forcedRegulationMessage(value) }
            }
        }

    /**
     * Coroutine dispatcher used to launch the initialization work.
     * Defaults to [Dispatchers.IO]. Tests may replace it before calling [initialize].
     */
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Factory that constructs [SdkComponent] for the given [android.content.Context].
     * Tests may replace it to inject their own [SdkComponent].
     */
    internal var sdkComponentFactory: (android.content.Context) -> SdkComponent = { createSdkComponent(it) }

    /**
     * Main-thread dispatcher. Defaults to [Dispatchers.Main].
     */
    internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Initializes the Evvirex SDK. Must be called once before any ads load.
     * Returns immediately; initialization completes asynchronously.
     *
     * @param context Any context.
     * @param slug Your Evvirex site slug.
     * @param listener Called when initialization completes (success or failure).
     */
    fun initialize(context: Context, slug: String, listener: OnSdkInitializationListener) {
        // Reject re-entrant and concurrent calls.
        if (initialized || initializing) {
            // A repeated call is ignored and its listener is never invoked.
            Logger.info(::alreadyInitializedMessage)
            return
        }
        if (slug.isEmpty()) {
            // The listener gets the error synchronously on the caller's thread, and initializing
            // stays false, so the call can be retried.
            Logger.warn { echoMessage("Failed to initialize SDK, slug is empty") }
            listener.onInitialized(AdError("Failed to initialize SDK, slug is empty"))
            return
        }
        // Set before anything else is built, so a second call made during setup is rejected.
        initializing = true
        // The component is assigned synchronously, so consent calls can reach it before
        // initializeSdk finishes.
        sdkComponentOrNull = sdkComponentFactory(context)
        // ioDispatcher is read here, so a test must replace it before calling initialize.
        CoroutineScope(ioDispatcher).launch {
            sdkComponent.initializeSdk(slug, listener)
        }
    }

    /**
     * Presents the consent dialog if it is needed.
     *
     * [onComplete] receives false right away when the SDK is not initialized
     * or no CMP is available.
     */
    fun checkAndPresentConsentIfNeeded(activity: Activity, onComplete: (dialogShown: Boolean) -> Unit): Unit {
        if (sdkComponentOrNull == null) {
            Logger.warn { notInitializedMessage() }
            // onComplete runs synchronously on the caller's thread in the early returns, and from
            // the ad loader's scope otherwise.
            onComplete(false)
            return
        }
        // This is the first point where the ad loader may be created, lazily.
        val adLoader = sdkComponent.consentManagerLazy.value
        if (adLoader.cmpManager == null) {
            // No CMP available: skip consent collection.
            adLoader.logDisabledNotice()
            onComplete(false)
            return
        }
        // Runs on the ad loader's coroutine scope.
        adLoader.scope.launch {
            app.consent2.CheckAndOpenConsent(adLoader, onComplete, activity)()
        }
    }

    /**
     * Forces the consent dialog open, regardless of prior consent status.
     * Use this when you need the user to explicitly acknowledge or update
     * their privacy choices.
     */
    fun presentConsentDialog(activity: Activity, onComplete: (consented: Boolean) -> Unit): Unit {
        if (sdkComponentOrNull == null) {
            Logger.warn { notInitializedConsentMessage() }
            onComplete(false)
            return
        }
        val adLoader = sdkComponent.consentManagerLazy.value
        if (adLoader.cmpManager == null) {
            // No CMP available: skip consent collection.
            adLoader.logDisabledNotice()
            onComplete(false)
            return
        }
        adLoader.scope.launch {
            app.consent2.ForceOpenConsent(adLoader, onComplete, activity)()
        }
    }

    /**
     * Clears the stored consent data through the CMP so the user is asked again.
     * Does nothing when the SDK is not initialized.
     */
    fun resetConsent() {
        // Returns silently; unlike the consent calls, there is no log or callback.
        if (sdkComponentOrNull == null) return
        val adLoader = sdkComponent.consentManagerLazy.value
        val cmpManager = adLoader.cmpManager

        if (cmpManager != null) {
            // CMP data is cleared first, then the local consent store is reset.
            cmpManager.resetConsentManagementData()
            adLoader.consentStore.updatePurposesAccess(null)
            adLoader.consentStore.updateCompleted(false)
            return
        }

        // No CMP available.
        adLoader.logDisabledNotice()
    }

    /**
     * Sets the minimum log severity.
     */
    fun setLogLevel(logLevel: LogLevel) {
        Logger.level = logLevel
    }

    /**
     * Resets the singleton's initialization state so each unit test starts from a
     * known baseline, and tears down [sdkComponent] if one was created.
     */
    @VisibleForTesting
    internal fun resetForTesting() {
        // The flags are cleared before the null check, so they are reset even when no component
        // was created.
        initialized = false
        initializing = false
        targeting.firstPartyData.clearListeners()
        if (sdkComponentOrNull == null) return
        sdkComponent.scope.cancel()
        sdkComponent.appComponentLazy.value.consentStore.value.let { store ->
            store.prefs.unregisterOnSharedPreferenceChangeListener(store.preferenceListener)
        }
        sdkComponent.optableManagerLazy.value.scope.value.cancel()
        sdkComponent.seedKeyProviderLazy.value.stopNetworkMonitoring()
        sdkComponentOrNull = null
    }

    private fun forcedRegulationMessage(rawValue: String): String =
        "CONSENT REGULATION FORCED to '$rawValue' \u2014 testing only. " +
        "The CMP will ignore the user's actual jurisdiction."

    private fun createSdkComponent(context: android.content.Context): SdkComponent =
        SdkComponent(context)

    private fun alreadyInitializedMessage(): String = "MVSDK.initialize() called more than once, ignoring"

    /**
     * Returns the message unchanged.
     */
    private fun echoMessage(message: String): String = message

    private fun notInitializedMessage(): String =
        "MVSDK is not initialized. Call MVSDK.initialize() first."

    private fun notInitializedConsentMessage(): String =
        "MVSDK is not initialized. Call MVSDK.initialize() first."
}
