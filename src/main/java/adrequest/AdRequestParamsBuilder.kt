/*
 * Builds an IntermediateAd for one ad request: it waits on consentTimeout, asks bidRequester for a
 * bid, then merges SDK, device and config targeting with the bid's keywords. The bid, its
 * keywords, media type and s2sVersion pass through unchanged next to the merged targeting map.
 */
package adrequest

import app.auction.IntermediateAd
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import app.config.PathResolver
import app.consent2.ConsentTimeout
import sdk.context.SdkContext
import java.math.BigDecimal
import java.math.MathContext

internal class AdRequestParamsBuilder(
    private val bidRequester: BidRequester,
    private val sdkContext: SdkContext,
    private val consentTimeout: ConsentTimeout,
) {
    suspend fun buildParams(adUnitParams: AdUnitParams, refreshCount: Int?): IntermediateAd {
        consentTimeout.awaitConsent()
        val requestResult = bidRequester.requestBids(adUnitParams, refreshCount)
        val baseKeywords = mutableMapOf<String, Any?>().apply { requestResult.keywords?.let { putAll(it) } }
        val validBid = requestResult.bid
        val isRewarded = (adUnitParams is RewardedAdUnitParams)
        val mediaType = requestResult.mediaType
        val s2sVersion = requestResult.s2sVersion
        // Targeting key-values for the request; keys without a value are left out, bid keywords win on clashes
        val targeting = buildMap {
            // A blank ad unit type string leaves slotName out instead of sending an empty value.
            adUnitParams.adUnitType.toString().ifBlank { null }?.let { put("slotName", it) }
            put("device", if (sdkContext.deviceInformation.isTablet) "tablet" else "mobile")
            // An offering id of 0 is treated as unset and left out.
            sdkContext.config.offering.id.takeIf { it != 0 }?.let { put("offeringId", it.toString()) }
            validBid?.cpm?.let {
                // Rounds to 6 significant digits and drops trailing zeros, so cpm 0.1 shows as 0.1
                // rather than the double's long exact binary expansion, and 1.2345678 gives
                // 1.23457.
                put("oCpm", BigDecimal(it.toDouble()).round(MathContext(6)).stripTrailingZeros().toPlainString())
            }
            put(
                "parent_adunit_name",
                PathResolver.resolvedGamPath(sdkContext.config).split("/").map { it.trim() }.lastOrNull { it.isNotEmpty() } ?: "no_model_adunit"
            )
            put("site", sdkContext.config.slug)
            put("s2sVersion", s2sVersion ?: "production-sdk")
            put("adProduct", "sdk")
            put("sdkv", "1.6.2")
            sdkContext.mmidProvider.getMmid()?.let { put("mmid", it) }
        } + baseKeywords
        return IntermediateAd(
            adUnitParams = adUnitParams,
            bid = validBid,
            keywords = baseKeywords,
            mediaType = mediaType,
            isRewarded = isRewarded,
            s2sVersion = s2sVersion,
            evvirexTargeting = targeting
        )
    }
}
