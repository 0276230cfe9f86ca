/*
 * Parameters for an interstitial ad unit. They fix the type to Interstitial and the position to
 * NONE, so getAdUnitCode yields interstitial_<media>_app and the caller supplies only the media
 * types.
 */
package com.evvirex.sdk.adunit.interstitial

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.params.AdUnitType

@Suppress("EqualsAlwaysReturnsTrueForAny")
class InterstitialAdUnitParams(vararg mediaType: AdMediaType) :
    AdUnitParams(
        adUnitType = AdUnitType.Interstitial(),
        position = AdPosition.NONE,
        *mediaType,
    )
