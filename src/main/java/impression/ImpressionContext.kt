package impression

/**
 * Holds at most one bid per BidType; targeting values may be null.
 */
internal data class ImpressionContext(
    val bidDataByType: Map<BidType, ImpressionBidData>,
    val targeting: Map<String, String?>)
