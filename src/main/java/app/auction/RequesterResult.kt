/*
 * Immutable data holder for an optional bid, keywords, media type and s2sVersion string.
 */
package app.auction

import app.openrtb.Bid
import com.evvirex.sdk.adunit.params.AdMediaType

public data class RequesterResult(
    val bid: Bid?,
    val keywords: Map<String, Any?>?,
    val mediaType: AdMediaType?,
    val s2sVersion: String?
)
