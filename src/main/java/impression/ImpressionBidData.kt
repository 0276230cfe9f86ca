/*
 * Holds one bid's bidder, CPM and ad id as an immutable value with structural equality.
 */
package impression

data class ImpressionBidData(
    val bidder: String,
    val cpm: Double,
    val adId: String)
