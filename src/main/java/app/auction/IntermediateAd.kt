/*
 * Immutable data holder that groups an ad unit's parameters with an optional bid, keyword and
 * targeting maps, media type and rewarded flag.
 */
package app.auction

import app.openrtb.Bid
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdUnitParams

public data class IntermediateAd(
    val adUnitParams: AdUnitParams,
    val bid: Bid?,
    val keywords: Map<String, Any?>,
    val mediaType: AdMediaType?,
    val isRewarded: Boolean,
    val s2sVersion: String?,
    val evvirexTargeting: Map<String, Any?>
)
