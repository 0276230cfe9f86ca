package impression

import java.math.BigDecimal
import java.math.MathContext
import java.net.URI
import java.text.Normalizer

/**
 * Constructs impression beacon URLs from a [Beacon] type, an impression key,
 * and an [ImpressionContext]'s pre-extracted bid data + targeting map.
 */

object UrlBuilder {
    // Characters written literally in query values; all others are percent-encoded.
    // '&', '=', '+', '[' and ']' are not in the set, so they are always encoded.
    val unreservedChars: Set<Char> = buildSet {
        addAll('A'..'Z')
        addAll('a'..'z')
        addAll('0'..'9')
        addAll("-._~:/?!\$'()*,;@".toList())
    }

    /**
     * This is a named function so it can be passed as a reference to joinToString.
     */
    fun encodeEntry(entry: Map.Entry<String, String>): CharSequence = formatQueryParam(entry.key, entry.value)

    fun buildBeaconUrl(
        baseUrl: String,
        beaconType: Beacon,
        impKey: String,
        seedKey: String,
        context: ImpressionContext,
    ): String {
        val bidData = context.bidDataByType[beaconType]

        val params = buildMap {
            put("impkey", impKey)
            put("sk", seedKey)
            put("pt", beaconType.label)
            put("bidder", bidData?.bidder ?: "")
            // Rounds to 6 significant digits, strips trailing zeros and uses plain notation, so
            // the binary noise of a double is removed; e.g. 1.51 gives "1.51", 2.0 gives "2" and
            // 0.0 gives "0".
            put("cpm", BigDecimal((bidData?.cpm ?: 0.0)).round(MathContext(6)).stripTrailingZeros().toPlainString())
            put("adId", bidData?.adId ?: "")
            // Append Evvirex targeting params. The keys set above are never
            // overwritten — targeting can only add new keys.
            for ((k, v) in context.targeting) {
                // Targeting values are cut to their first 4000 characters.
                if (!containsKey(k)) put(k, v.orEmpty().take(4000))
            }
        }

        // bidder and adId come first, the other keys follow in alphabetical order.
        val entryComparator = Comparator<Map.Entry<String, String>> { a, b ->
            val aPriority = if (a.key == "bidder" || a.key == "adId") 0 else 1
            val bPriority = if (b.key == "bidder" || b.key == "adId") 0 else 1

            when {
                // Both keys have priority 0, so "adId" sorts before "bidder"; e.g. adId, bidder,
                // cpm, impkey, pt, sk.
                aPriority != bPriority -> aPriority.compareTo(bPriority)
                else -> a.key.compareTo(b.key)
            }
        }

        val queryString =
            params.entries.sortedWith(entryComparator).joinToString("&", transform = ::encodeEntry)

        return "$baseUrl?$queryString"
    }

    /**
     * Builds the seller-key URL from the scheme, host and port of [mitUrl], with
     * the percent-encoded [sellerKey] as domain. Returns null when [mitUrl] can't be parsed.
     */
    fun buildSellerUrl(mitUrl: String, sellerKey: String): String? {
        // The URI constructor throws on bad syntax; runCatching turns that into null.
        val parsed = runCatching { URI(mitUrl) }.getOrNull() ?: return null
        val scheme = parsed.scheme ?: return null
        val host = parsed.host ?: return null
        // URI reports -1 when no port is given, so the default port is left out of the URL.
        val portPart = if (parsed.port >= 0) ":${parsed.port}" else ""
        return "$scheme://$host$portPart/sk?domain=${percentEncode(sellerKey)}"
    }

    /**
     * Returns true when [urlString] is a valid http/https URL with a non-empty host.
     * URI parsing is purely a local syntactic validation; it does NOT resolve host
     * names or perform DNS lookups.
     */
    fun isValidHttpUrl(urlString: String): Boolean = runCatching {
        val uri = URI(urlString)
        val scheme = uri.scheme?.lowercase()
        val host = uri.host
        (scheme == "http" || scheme == "https") && !host.isNullOrEmpty()
    }.getOrDefault(false)

    /**
     * Percent-encodes [s] after passing it through [normalizeAscii]. Does NOT convert
     * spaces to "+". Every character outside [unreservedChars] is encoded as `%XX`
     * per UTF-8 byte.
     */
    fun percentEncode(s: String): String {
        val sb = StringBuilder()
        // normalizeAscii leaves only printable ASCII, so each encoded character is one byte and
        // one %XX; e.g. "&" becomes "%26", while a space is removed, not encoded.
        for (ch in normalizeAscii(s)) {
            when (ch) {
                in unreservedChars -> sb.append(ch)
                else -> ch.toString().toByteArray(Charsets.UTF_8).forEach { byte -> sb.append("%%%02X".format(byte)) }
            }
        }
        return sb.toString()
    }

    /**
     * Reduces [s] to printable ASCII: NFD decomposition splits accented letters into
     * base letter and combining mark, the combining marks are dropped (e.g. "\u00c9" -> "E"),
     * and "#", whitespace and every other character outside the printable ASCII range
     * are removed.
     */
    fun normalizeAscii(s: String): String {
        val sb = StringBuilder()
        for (ch in Normalizer.normalize(s, Normalizer.Form.NFD)) {
            when {
                // '#' and whitespace are removed, never encoded.
                ch == '#' || ch.isWhitespace() -> {}
                // These are the combining marks that NFD splits off accented letters.
                ch in '\u0300'..'\u036F' -> {}
                ch.code in 0x20..0x7E -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    /**
     * Formats a single query parameter. When [key] is "sk" the value is emitted
     * as is; otherwise the key goes through [normalizeAscii] and the value
     * through [percentEncode].
     */
    fun formatQueryParam(key: String, value: String): String = when (key) {
        "sk" -> "$key=$value"
        else -> "${normalizeAscii(key)}=${percentEncode(value)}"
    }
}
