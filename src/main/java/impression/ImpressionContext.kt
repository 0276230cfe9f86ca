/*
 * Pairs bid data keyed by Beacon with targeting string pairs, whose values may be null.
 */
package impression

data class ImpressionContext(
    val bidDataByType: Map<Beacon, ImpressionBidData>,
    val targeting: Map<String, String?>)
