// Stand-in for the Optable SDK (co.optable.sdk): a plain implementation that runs the SDK's
// targeting code under Robolectric. Not the vendor's code.
package co.optable.sdk

import java.security.MessageDigest
import java.util.Locale

/**
 * Optable client stand-in. It keeps the identifiers given to [identify] (one per type, per
 * instance) and builds targeting answers from them locally. Listeners are called synchronously
 * on the calling thread.
 */
class OptableSDK(val config: OptableConfig) {
    private val lock = Any()

    // Type name ("email", "phone", "postal") to the last identifier of that type.
    private val identifiers = LinkedHashMap<String, OptableIdentifier>()

    @Volatile
    private var cachedTargeting: OptableTargeting? = null

    /**
     * Keeps [ids], replacing any earlier identifier of the same type. Answers Success(Unit), or
     * Error for an empty list.
     */
    fun identify(ids: List<OptableIdentifier>, listener: OptableResultListener) {
        if (ids.isEmpty()) {
            listener.onComplete(OptableResult.Error("identify needs at least one identifier"))
            return
        }
        synchronized(lock) {
            ids.forEach { identifiers[typeName(it)] = it }
        }
        listener.onComplete(OptableResult.Success(Unit))
    }

    /**
     * Answers Success with an [OptableTargeting] built from the kept identifiers, overlaid for
     * this call only with [ids]: one segment per identifier type and one eid per identifier
     * (source `optable.co/<type>`, id the SHA-256 hex of the trimmed, lower-cased value). With no
     * identifiers both lists are empty. The answer is also kept for [targetingFromCache].
     */
    fun targeting(ids: List<OptableIdentifier>, listener: OptableResultListener) {
        // Never answers Error and sends nothing over the network. The answer comes only from
        // identifiers kept in this instance, unlike the Optable SDK, which fetches targeting from
        // its server, where a call can fail.
        val effective = synchronized(lock) {
            LinkedHashMap(identifiers).apply { ids.forEach { put(typeName(it), it) } }
        }
        val segments = effective.keys.toList()
        val eids = LinkedHashMap<String, String>()
        effective.forEach { (type, identifier) -> eids["optable.co/$type"] = sha256Hex(normalise(identifier.value)) }
        val answer = OptableTargeting(segments, eids)
        cachedTargeting = answer
        listener.onComplete(OptableResult.Success(answer))
    }

    /** The last answer of [targeting], or null if none since creation or [targetingClearCache]. */
    fun targetingFromCache(): OptableTargeting? = cachedTargeting

    /** Forgets the last targeting answer. The kept identifiers stay. */
    fun targetingClearCache() {
        cachedTargeting = null
    }

    private fun typeName(identifier: OptableIdentifier): String = when (identifier) {
        is OptableIdentifier.Email -> "email"
        is OptableIdentifier.PhoneNumber -> "phone"
        is OptableIdentifier.PostalCode -> "postal"
    }

    private fun normalise(value: String): String = value.trim().lowercase(Locale.ROOT)

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
