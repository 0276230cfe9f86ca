/*
 * Initializes the SDK component with the app key and reports the outcome to the listener on
 * MVSDK.mainDispatcher, passing null on success or an AdError on failure. On any Exception it logs
 * the error, cancels the component scope, detaches the consent store's preference listener and
 * clears MVSDK.initializing before reporting.
 */
package sdk.init

import android.util.Log
import com.evvirex.sdk.LogLevel
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.OnSdkInitializationListener
import com.evvirex.sdk.error.AdError
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.log.Logger

class SdkInitializer(
    private val appKey: String,
    private val listener: OnSdkInitializationListener
) {
    private fun logReadyMessage(): String = "Evvirex SDK is ready."
    private fun logFailureMessage(): String = "Evvirex SDK failed to initialize"

    suspend fun run() {
        try {
            MVSDK.sdkComponent.initialize(appKey)
            // initialized is set only after initialize returns without throwing.
            MVSDK.initialized = true
            if (Logger.level >= LogLevel.INFO) Log.i("MVSDK", logReadyMessage())
            withContext(MVSDK.mainDispatcher) { listener.onInitialized(null) }
        } catch (e: Exception) {
            Logger.log(e, ::logFailureMessage)
            MVSDK.sdkComponent.scope.cancel()
            val consentStore = MVSDK.sdkComponent.appComponentLazy.value.consentStore.value
            consentStore.prefs.unregisterOnSharedPreferenceChangeListener(consentStore.preferenceListener)
            MVSDK.initializing = false
            withContext(MVSDK.mainDispatcher) { listener.onInitialized(AdError(e.message ?: "Initialization failed", e)) }
        }
    }
}
