/*
 * Keeps a StateFlow snapshot of consent signals read from SharedPreferences, combined with two
 * in-memory flags set by callers. Every change goes through update, which runs a mutation and then
 * rebuilds the whole ConsentState under the instance lock. A preference listener triggers the same
 * rebuild when a consent-related key changes, and waitForConsent suspends until a snapshot reports
 * signals.
 */
package app.consent

import android.content.SharedPreferences
import app.consent.model.ConsentFilters
import app.consent.model.ConsentState
import app.consent.model.ConsentSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class ConsentStore(internal val prefs: SharedPreferences) : ConsentSource {

    /**
     * Held only in memory, not in preferences, and copied into every snapshot by readState.
     */
    @Volatile private var cmpExpected: Boolean = false
    @Volatile private var purposesAccess: Boolean? = null

    /**
     * cmpExpected and purposesAccess are declared above this line, so the first read sees their
     * defaults: false and null.
     */
    private val mutableState = MutableStateFlow(readState())
    @JvmField val state: StateFlow<ConsentState> = mutableState.asStateFlow()

    // A null key means the preferences were cleared; otherwise only consent-related keys trigger a refresh.
    internal val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == null || ConsentKeys.consentKeys.any { key.startsWith(it) }) {
            update { }
        }
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun updateCmpExpected(value: Boolean) = update { cmpExpected = value }

    override fun updatePurposesAccess(value: Boolean?) = update { purposesAccess = value }

    override suspend fun waitForConsent(timeout: Long): Boolean {
        // StateFlow emits its current value first, so this returns true at once if signals are
        // already present, and false when the timeout in milliseconds runs out.
        return withTimeoutOrNull(timeout) { state.first { it.hasSignals } } != null
    }

    override fun updateCompleted(completed: Boolean) = update {
        // apply updates the in-memory preferences before returning, so the readState that follows
        // already sees the new flag.
        prefs.edit().putBoolean("CONSENT_MANAGER_COMPLETED", completed).apply()
    }

    private fun update(block: () -> Unit) {
        // The lock keeps each mutation paired with its own rebuild, whether it comes from a caller
        // or from the listener.
        synchronized(this) {
            block()
            mutableState.value = readState()
        }
    }

    private fun readState(): ConsentState {
        val completed = prefs.getBoolean("CONSENT_MANAGER_COMPLETED", false)
        val subjectToGdpr = prefs.getInt("IABTCF_gdprApplies", -1)
        val tcfPurposes = prefs.getString("IABTCF_PurposeConsents", null)
        // Any one source is enough: gdprApplies stored as 0 gives true even with no purposes
        // string.
        val hasSignals = completed || subjectToGdpr >= 0 || tcfPurposes != null
        // For subjectToGdpr, a stored 1 stays 1, and a missing value (-1) becomes 0 if the manager
        // completed, otherwise null.
        return ConsentState(
            hasSignals = hasSignals,
            subjectToGdpr = subjectToGdpr.takeIf { it >= 0 } ?: if (completed) 0 else null,
            tcfPurposes = tcfPurposes,
            tcfString = prefs.getString("IABTCF_TCString", null),
            uspString = prefs.getString("IABUSPrivacy_String", null),
            gppVersion = prefs.getString("IABGPP_HDR_Version", null)?.toDoubleOrNull(),
            gppSections = parseIntList(prefs.getString("IABGPP_HDR_Sections", null)),
            gppHdr = prefs.getString("IABGPP_HDR_GppString", null),
            gppSids = parseIntList(prefs.getString("IABGPP_GppSID", null)),
            cmpExpected = cmpExpected,
            purposesAccess = purposesAccess,
            filters = ConsentFilters.parse(prefs.getString("consentJson", null)),
        )
    }

    // Parses a list of positive integers separated by ',' or '_'.
    private fun parseIntList(raw: String?): List<Int> =
        raw?.takeIf { it.isNotBlank() }
            ?.split(",", "_")
            ?.mapNotNull { it.trim().toIntOrNull() }
            ?.filter { it > 0 }
            ?: emptyList()
}
