/*
 * Exposes consent stored in SharedPreferences as a StateFlow of ConsentData and keeps it current.
 * The state is read once at construction. It is read again when the listener sees a
 * consent-prefixed key, when the key is null (Android passes null when the preferences are
 * cleared), and after saveCompleted writes its flag. Callers can suspend, with a timeout, until
 * any consent data exists.
 */
package consent

import android.content.SharedPreferences
import h0.ConsentData
import h0.ConsentProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class ConsentRepository(private val prefs: SharedPreferences) : ConsentProvider {
    private val consentState = MutableStateFlow(readConsent())
    val consentFlow: StateFlow<ConsentData> = consentState.asStateFlow()

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * inline lambda could be garbage-collected and stop firing.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        val isConsentKey = key == null || ConsentKeys.keys.any { prefix -> key.startsWith(prefix) }
        if (isConsentKey) {
            consentState.value = readConsent()
        }
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * first returns at once if the current value already has data, since a StateFlow replays its
     * value. It returns true when data appears in time and false on timeout.
     */
    suspend fun awaitConsentWithin(timeoutMillis: Long): Boolean {
        val result = withTimeoutOrNull(timeoutMillis) {
            consentFlow.first { it.hasConsentData }
        }
        return result != null
    }

    fun saveCompleted(completed: Boolean) {
        prefs.edit().putBoolean("CONSENT_MANAGER_COMPLETED", completed).apply()
        // Rereads right away so collectors see the new flag without depending on the listener.
        consentState.value = readConsent()
    }

    override fun readConsent(): ConsentData {
        val completed = prefs.getBoolean("CONSENT_MANAGER_COMPLETED", false)
        val intGdpr = prefs.getInt("IABTCF_gdprApplies", -1)
        val tcfConsent = prefs.getString("IABTCF_PurposeConsents", null)

        val hasConsentData = completed || intGdpr >= 0 || tcfConsent != null

        // A completed consent flow without a stored TCF value counts as "GDPR does not apply".
        val subjectToGdpr = when {
            intGdpr >= 0 -> intGdpr
            completed -> 0
            else -> null
        }

        return ConsentData(
            hasConsentData = hasConsentData,
            subjectToGdpr = subjectToGdpr,
            tcfPurposeConsents = tcfConsent,
            usPrivacyString = prefs.getString("IABUSPrivacy_String", null),
            gppVersion = prefs.getString("IABGPP_HDR_Version", null)?.toDoubleOrNull(),
            gppSectionIds = parseIntList(prefs.getString("IABGPP_HDR_Sections", null)),
            gppString = prefs.getString("IABGPP_HDR_GppString", null),
            gppSid = parseIntList(prefs.getString("IABGPP_GppSID", null))
        )
    }

    companion object {
        private fun parseIntList(value: String?): List<Int> {
            // Splits on commas or underscores and drops unparsable parts, so "2_6" gives [2, 6]
            // and "7,x" gives [7].
            return if (value.isNullOrBlank()) emptyList() else value.split(",", "_").mapNotNull { it.trim().toIntOrNull() }
        }
    }
}
