package com.evvirex.sdk.adunit.params

import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import org.junit.Assert.assertEquals
import org.junit.Test

class AdUnitParamsTest {

    @Test
    fun adUnitCodeNamesTypePositionAndFirstMediaType() {
        val banner = BannerAdUnitParams(
            AdUnitType.BannerType.Adhesion(), AdPosition.BOTTOM, AdSize(320, 50), AdMediaType.BANNER, AdMediaType.BANNER,
        )
        assertEquals("adhesion_bottom_banner_app", banner.getAdUnitCode())

        val custom = AdUnitParams(AdUnitType.BannerType.Custom("MyUnit"), AdPosition.NONE, AdMediaType.BANNER)
        assertEquals("MyUnit_banner_app", custom.getAdUnitCode())
    }

    @Test
    fun adUnitPathDropsBlankSegmentsAndAppendsType() {
        val params = InterstitialAdUnitParams()
        assertEquals("/123/app/interstitial", params.adUnitPath(" /123//app/ "))
        assertEquals("", params.adUnitPath(" / "))
    }
}
