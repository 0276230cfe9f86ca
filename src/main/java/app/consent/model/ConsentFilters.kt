/*
 * Parses the consent JSON into two nullable opt-out flags; which keys mark a US section or an
 * opt-out is decided by the two predicates.
 */
package app.consent.model

import org.json.JSONException
import org.json.JSONObject

/** Keys of the CMP's consent JSON that express a US opt-out. */
internal val OPT_OUT_KEYS: Iterable<String> = listOf("SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut")

/**
 * US opt-outs read from the CMP's consent JSON: [usSaleSharingOptOut] from its top level,
 * [usGppOptOut] from its US GPP sections (objects under keys starting with "us"). Null when unknown.
 */
data class ConsentFilters(
    val usSaleSharingOptOut: Boolean?,
    val usGppOptOut: Boolean?,
) {
    companion object {
        @JvmStatic
        fun parse(json: String?): ConsentFilters {
            // Null, blank or malformed JSON all give ConsentFilters(null, null) instead of
            // throwing.
            val root = try {
                json?.takeIf { it.isNotBlank() }?.let { JSONObject(it) }
            } catch (e: JSONException) {
                null
            } ?: return ConsentFilters(null, null)
            // Section values that are not JSON objects are dropped by optJSONObject.
            val usSections = root.keys().asSequence()
                .filter(US_SECTION_PREDICATE)
                .mapNotNull { root.optJSONObject(it) }
                .toList()
            return ConsentFilters(
                usSaleSharingOptOut = EXPRESSES_OPT_OUT_PREDICATE(root),
                usGppOptOut = if (usSections.isEmpty()) null else usSections.any(EXPRESSES_OPT_OUT_PREDICATE),
            )
        }
    }
}
