// Stand-in for the consentmanager CMP library (net.consentmanager.cm_sdk_android_v3): a plain
// implementation that runs the SDK's consent code under Robolectric. Not the vendor's code.
package net.consentmanager.cm_sdk_android_v3

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.ref.WeakReference
import kotlin.coroutines.resume

/**
 * Consent platform stand-in. Its consent layer is a plain [AlertDialog] with "Accept" and
 * "Reject"; the choice is written to the app's default preferences file
 * (`<packageName>_preferences`) under the IAB keys the SDK's ConsentStore reads.
 *
 * One instance per process: see [getInstance].
 */
class CMPManager private constructor(
    context: Context,
    urlConfig: UrlConfig,
    uiConfig: ConsentLayerUIConfig,
    delegate: CMPManagerDelegate,
) {
    @Volatile
    private var appContext: Context = context.applicationContext ?: context

    @Volatile
    var urlConfig: UrlConfig = urlConfig
        private set

    @Volatile
    var uiConfig: ConsentLayerUIConfig = uiConfig
        private set

    @Volatile
    private var delegate: CMPManagerDelegate = delegate

    // Held weakly: the instance lives for the whole process, the activity does not.
    @Volatile
    private var activityRef: WeakReference<Activity>? = null

    /** The activity the consent layer is shown on. Must be set before [checkAndOpen] or [forceOpen]. */
    var activity: Activity?
        get() = activityRef?.get()
        set(value) {
            activityRef = value?.let { WeakReference(it) }
        }

    /** Reports the stored choice; [UserChoiceStatus.CHOICE_DOESNT_EXIST] with no purposes when none is stored. */
    fun getUserStatus(): UserConsentStatus {
        val stored = prefs().getString(KEY_PURPOSE_C1, null)
            ?: return UserConsentStatus(UserChoiceStatus.CHOICE_DOESNT_EXIST, emptyMap())
        val status = when (stored) {
            VALUE_ACCEPTED -> ConsentStatus.CONSENT_ACCEPTED
            VALUE_DENIED -> ConsentStatus.CONSENT_DENIED
            else -> ConsentStatus.NO_CHOICE
        }
        return UserConsentStatus(UserChoiceStatus.CHOICE_EXISTS, mapOf(PURPOSE_C1 to status))
    }

    /**
     * Shows the consent layer only when no choice is stored; otherwise returns success at once
     * without any UI. Suspends until the user presses a button.
     */
    suspend fun checkAndOpen(): Result<Unit> {
        // Only this local key decides, so a stored choice never expires, and checkAndOpen asks
        // again only after resetConsentManagementData. The library's checkAndOpen instead asks the
        // CMP's server whether the layer is needed.
        if (prefs().contains(KEY_PURPOSE_C1)) return Result.success(Unit)
        return openLayer()
    }

    /** Always shows the consent layer. Suspends until the user presses a button. */
    suspend fun forceOpen(): Result<Unit> = openLayer()

    /** Removes every value this stand-in stores, so the next [checkAndOpen] asks again. */
    fun resetConsentManagementData() {
        val editor = prefs().edit()
        ALL_KEYS.forEach { editor.remove(it) }
        editor.apply()
    }

    private fun update(
        context: Context,
        urlConfig: UrlConfig,
        uiConfig: ConsentLayerUIConfig,
        delegate: CMPManagerDelegate,
    ) {
        this.appContext = context.applicationContext ?: context
        this.urlConfig = urlConfig
        this.uiConfig = uiConfig
        this.delegate = delegate
    }

    private fun prefs(): SharedPreferences {
        val context = appContext
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    private suspend fun openLayer(): Result<Unit> {
        val host = activity
            ?: return Result.failure(
                IllegalStateException("No activity set: assign CMPManager.activity before opening the consent layer")
            )
        if (host.isFinishing || host.isDestroyed) {
            return Result.failure(IllegalStateException("The activity is finishing or destroyed; the consent layer cannot be shown"))
        }
        // urlConfig and uiConfig are stored but never read, so position, background, timeout and
        // the other settings change nothing in this dialog. The library loads its layer from the
        // server that urlConfig names and lays it out by uiConfig.
        return suspendCancellableCoroutine { cont ->
            // Only touched on the main thread.
            var shown: AlertDialog? = null
            runOnMain {
                if (!cont.isActive) return@runOnMain
                val dialog = AlertDialog.Builder(host)
                    .setTitle(LAYER_TITLE)
                    .setMessage(LAYER_MESSAGE)
                    .setCancelable(false)
                    .setPositiveButton(BUTTON_ACCEPT) { _, _ -> onChoice(accepted = true, cont = cont) }
                    .setNegativeButton(BUTTON_REJECT) { _, _ -> onChoice(accepted = false, cont = cont) }
                    .create()
                dialog.setCanceledOnTouchOutside(false)
                try {
                    dialog.show()
                } catch (e: RuntimeException) {
                    // For example a BadTokenException when the activity's window is gone.
                    delegate.didReceiveError("Could not show the consent layer: $e")
                    cont.resume(Result.failure(e))
                    return@runOnMain
                }
                shown = dialog
                delegate.didShowConsentLayer()
            }
            cont.invokeOnCancellation {
                runOnMain {
                    shown?.takeIf { it.isShowing }?.dismiss()
                    shown = null
                }
            }
        }
    }

    /** Runs on the main thread when a button is pressed; the dialog dismisses itself. */
    private fun onChoice(accepted: Boolean, cont: CancellableContinuation<Result<Unit>>) {
        val consentString = storeChoice(accepted)
        try {
            val listener = delegate
            listener.didReceiveConsent(
                consentString,
                mapOf(
                    "consentString" to consentString,
                    "gdprApplies" to 1,
                    "purposeConsents" to purposeConsents(accepted),
                    "usPrivacy" to usPrivacy(accepted),
                    "purposes" to mapOf(PURPOSE_C1 to if (accepted) VALUE_ACCEPTED else VALUE_DENIED),
                ),
            )
            listener.didCloseConsentLayer()
        } finally {
            // A resume after cancellation is ignored by the continuation.
            if (cont.isActive) cont.resume(Result.success(Unit))
        }
    }

    /** Writes the choice and returns the consent string stored under IABTCF_TCString. */
    private fun storeChoice(accepted: Boolean): String {
        val now = System.currentTimeMillis()
        // Not a real TC string: it only records the choice and the time.
        val consentString = "CMPSTANDIN.${if (accepted) "ACCEPTED" else "REJECTED"}.$now"
        prefs().edit()
            .putInt(KEY_GDPR_APPLIES, 1)
            .putString(KEY_PURPOSE_CONSENTS, purposeConsents(accepted))
            .putString(KEY_TC_STRING, consentString)
            .putString(KEY_US_PRIVACY, usPrivacy(accepted))
            .putBoolean(KEY_COMPLETED, true)
            .putString(KEY_PURPOSE_C1, if (accepted) VALUE_ACCEPTED else VALUE_DENIED)
            .apply()
        return consentString
    }

    /**
     * Consent is all or nothing here, one character per purpose, because the dialog offers only
     * Accept and Reject. The library's layer also lets the user set each purpose separately.
     */
    private fun purposeConsents(accepted: Boolean): String = if (accepted) "1111111111" else "0000000000"

    private fun usPrivacy(accepted: Boolean): String = if (accepted) "1YNN" else "1YYN"

    private fun runOnMain(block: () -> Unit) {
        val mainLooper = Looper.getMainLooper()
        if (Looper.myLooper() == mainLooper) block() else Handler(mainLooper).post(block)
    }

    companion object {
        private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val KEY_TC_STRING = "IABTCF_TCString"
        private const val KEY_US_PRIVACY = "IABUSPrivacy_String"
        private const val KEY_COMPLETED = "CONSENT_MANAGER_COMPLETED"
        private const val KEY_PURPOSE_C1 = "CMP_STANDIN_C1"
        private val ALL_KEYS = listOf(
            KEY_GDPR_APPLIES, KEY_PURPOSE_CONSENTS, KEY_TC_STRING, KEY_US_PRIVACY, KEY_COMPLETED, KEY_PURPOSE_C1,
        )

        private const val PURPOSE_C1 = "c1"
        private const val VALUE_ACCEPTED = "accepted"
        private const val VALUE_DENIED = "denied"

        private const val LAYER_TITLE = "Your privacy choices"
        private const val LAYER_MESSAGE =
            "This app and its partners would like to use your data to personalise and measure ads. " +
                "You can change your choice later."
        private const val BUTTON_ACCEPT = "Accept"
        private const val BUTTON_REJECT = "Reject"

        private val lock = Any()

        @Volatile
        private var instance: CMPManager? = null

        /**
         * Returns the process-wide instance, creating it on the first call. Later calls keep the
         * instance and replace its context, configs and delegate with the ones given.
         */
        @JvmStatic
        fun getInstance(
            context: Context,
            urlConfig: UrlConfig,
            uiConfig: ConsentLayerUIConfig,
            delegate: CMPManagerDelegate,
        ): CMPManager = synchronized(lock) {
            instance?.also { it.update(context, urlConfig, uiConfig, delegate) }
                ?: CMPManager(context, urlConfig, uiConfig, delegate).also { instance = it }
        }
    }
}
