/*
 * Wraps the consent SDK. `initialize` builds the URL and UI configs once, gets a `CMPManager`
 * wired to a `ConsentDelegate`, then copies the stored choice for purpose "c1" into the consent
 * store. `onCheckResult` repeats that copy after a successful check and reports success or failure
 * through a callback. The nullable `cmpManager` guards against a second setup.
 */
package app.consent2

import android.content.Context
import android.graphics.Color
import app.consent.ConsentStore
import app.consent.model.ConsentSource
import app.log.Logger
import com.evvirex.sdk.MVSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.consentmanager.cm_sdk_android_v3.CMPManager
import net.consentmanager.cm_sdk_android_v3.ConsentLayerUIConfig
import net.consentmanager.cm_sdk_android_v3.ConsentStatus
import net.consentmanager.cm_sdk_android_v3.UrlConfig
import net.consentmanager.cm_sdk_android_v3.UserChoiceStatus
import java.util.Locale

internal class ConsentManagerWrapper(store: ConsentStore) {
    val consentStore: ConsentSource = store
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Stays null until `initialize` runs, and `applyStoredConsent` returns early while it is null.
     */
    var cmpManager: CMPManager? = null
    /**
     * Set in `initialize` before `getInstance` receives it, so reading it earlier throws.
     */
    private lateinit var delegate: ConsentDelegate

    fun initialize(
        context: Context,
        url: String,
        domain: String,
        campaign: String,
    ) {
        // Repeat calls stop here, so the SDK instance, delegate and configs are built only once.
        if (cmpManager != null) return
        delegate = ConsentDelegate(this)

        // Upper-cased with the root locale, so "en" becomes "EN" whatever the device locale's
        // casing rules are.
        val appLanguage = Locale.getDefault().language.uppercase(Locale.ROOT)
        val urlConfig = UrlConfig(url, domain, appLanguage, campaign, null, false, 10000L, MVSDK.forceRegulation)

        // Full-screen layer over a half-transparent black background
        val uiConfig =
            ConsentLayerUIConfig(
                ConsentLayerUIConfig.Position.FULL_SCREEN,
                ConsentLayerUIConfig.BackgroundStyle.dimmed(Color.BLACK, 0.5f),
                10.0f,
                true,
                false
            )

        cmpManager = CMPManager.getInstance(context, urlConfig, uiConfig, delegate)

        applyStoredConsent()
    }

    private fun applyStoredConsent() {
        val manager = cmpManager ?: return
        // Any exception from `getUserStatus` is logged and treated as no status, which leaves the
        // store unchanged.
        val status = runCatching { manager.getUserStatus() }
            .onFailure { error -> Logger.log { formatStatusError(error) } }
            .getOrNull() ?: return

        // Without a user choice the store is not touched.
        if (status.hasUserChoice == UserChoiceStatus.CHOICE_DOESNT_EXIST) return

        // The key match ignores case, so "C1" also counts, and the first match wins.
        val value: ConsentStatus? = status
            .purposes
            .entries
            .firstOrNull { it.key.equals("c1", ignoreCase = true) }
            ?.value

        // Accepted maps to true, denied to false, and any other status or a missing key maps to
        // null.
        consentStore.updatePurposesAccess(
            when (value) {
                ConsentStatus.CONSENT_ACCEPTED -> true
                ConsentStatus.CONSENT_DENIED -> false
                else -> null
            }
        )
    }

    fun onCheckResult(
        result: Result<Any>,
        message: String,
        callback: (Boolean) -> Unit
    ) {
        // The store is refreshed before `callback(true)`. On failure the callback gets false and
        // the log reads "message: error".
        result.onSuccess {
            // The stored consent follows the user's choice.
            applyStoredConsent()
            callback(true)
        }.onFailure { error ->
            callback(false)
            Logger.error(throwable = null) { formatErrorMessage(message, error) }
        }
    }

    fun logDisabledNotice() {
        Logger.log { disabledMessage() }
    }

    companion object {

        private fun disabledMessage(): String = "Consent Manager is disabled. Check your Evvirex configuration"

        private fun formatErrorMessage(
            message: String,
            error: Throwable
        ): String = "$message: $error"

        private fun formatStatusError(error: Throwable): String = "Could not read CMP consent status: $error"
    }
}
