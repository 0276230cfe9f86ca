/*
 * Rewarded ad parameters: the type is fixed to Rewarded and the position to NONE, and the caller's
 * media types are spread through unchanged.
 */
package com.evvirex.sdk.adunit.rewarded

import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.params.AdUnitType

class RewardedAdUnitParams(
    vararg mediaType: AdMediaType,
) : AdUnitParams(AdUnitType.Rewarded(), AdPosition.NONE, *mediaType)
