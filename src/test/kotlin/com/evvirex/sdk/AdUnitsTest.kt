package com.evvirex.sdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitListener
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitType
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnit
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitListener
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.error.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The ad units as an app calls them, through MVSDK and the loader, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdUnitsTest : StandInSdkTest() {
    private val events = mutableListOf<String>()

    private open inner class Recorder {
        fun onAdLoaded() { events += if (Looper.getMainLooper().isCurrentThread) "loaded" else "loaded off the main thread" }
        fun onAdFailed(adError: AdError) { events += "failed: ${adError.message}" }
        fun onAdClicked() { events += "clicked" }
        fun onAdClosed() { events += "closed" }
        fun onImpressionRecorded() { events += "impression" }
    }

    private fun auctions() = server.auctionRequests.size

    /** Lets the clock run [seconds] and any work it starts finish. */
    private fun passTime(seconds: Long) {
        idleFor(seconds)
        Thread.sleep(500)
        idleFor(0)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Acts as the user: waits for the fullscreen ad's close control and presses it. */
    private fun close() {
        var close: View? = null
        await(500) {
            close = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                ?.let { dialog -> views(dialog.window!!.decorView).firstOrNull { it.isShown && it.id == R.id.closeButton } }
            close != null
        }
        close!!.performClick()
        await(100) { "closed" in events }
    }

    @Test
    fun bannerLoadsWithTargetingAndRefreshesUntilPausedOrDestroyed() {
        server.configExtras.put("optable_tenant", "t").put("optable_origin", "o").put("optable_host", "h")
        MVSDK.coppa = true
        MVSDK.targeting.keywords += "sports"
        initialize()
        await { MVSDK.sdkComponent.optableManagerLazy.value.client != null }
        MVSDK.targeting.firstPartyData.email = "jane@example.com"

        val banner = BannerAdUnit(activity).apply { autoRefreshInterval = 10 }
        activity.setContentView(banner)
        banner.listener = object : Recorder(), BannerAdUnitListener {}
        val params = BannerAdUnitParams(AdUnitType.BannerType.Adhesion(), AdPosition.BOTTOM, AdSize.BANNER, AdMediaType.BANNER)
        banner.loadAd(params)
        banner.loadAd(params) // ignored while the first load runs
        await { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        assertEquals(1, banner.childCount)
        val request = server.auctionRequests.single()
        val ortb2 = request.getJSONObject("ortb2")
        assertEquals(1, ortb2.getJSONObject("regs").getInt("coppa"))
        assertEquals("sports", ortb2.getJSONObject("user").getJSONArray("kwarray").getString(0))
        assertEquals("email", request.getJSONArray("optableSDA").getJSONObject(0).getJSONArray("segment").getJSONObject(0).getString("id"))

        // a second auction once the interval has passed, counting the refresh
        passTime(9)
        assertEquals(1, auctions())
        passTime(1)
        await { events.size == 2 }
        assertEquals(1, server.auctionRequests[1].getJSONArray("bids").getJSONObject(0).getInt("refreshCount"))

        banner.onPause()
        passTime(30)
        assertEquals(2, auctions())
        banner.onResume()
        passTime(10)
        await { events.size == 3 }
        assertEquals(listOf("loaded", "loaded", "loaded"), events)

        banner.destroy()
        passTime(30)
        assertEquals(3, auctions())
    }

    @Test
    fun interstitialLoadsOnceThenShowsUntilClosed() {
        initialize()
        val unit = InterstitialAdUnit()
        unit.listener = object : Recorder(), InterstitialAdUnitListener {}
        val params = InterstitialAdUnitParams(AdMediaType.BANNER)
        unit.present(activity) // not ready: nothing happens
        assertNull(ShadowDialog.getLatestDialog())

        unit.loadAd(activity, params)
        unit.loadAd(activity, params) // ignored while the first load runs
        assertFalse(unit.isReady())
        await { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        assertTrue(unit.isReady())
        assertEquals(1, auctions())

        unit.present(activity)
        close()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("loaded", "closed"), events)

        // a later load that fails (no auction, no Ad Manager fill) leaves no ad to present
        server.stop()
        AdManagerInterstitialAd.nextLoadError = LoadAdError(3, "No fill", "com.google.android.gms.ads")
        unit.loadAd(activity, params)
        await { events.size == 3 }
        assertTrue(events.toString(), events.last().startsWith("failed"))
        assertFalse(unit.isReady())
    }

    @Test
    fun rewardedShowsAndEarnsTheReward() {
        initialize()
        val unit = RewardedAdUnit()
        unit.listener = object : Recorder(), RewardedAdUnitListener {
            override fun onRewardEarned() { events += "reward" }
        }
        unit.loadAd(activity, RewardedAdUnitParams(AdMediaType.VIDEO))
        await { events.isNotEmpty() }
        assertTrue(unit.isReady)

        unit.present(activity)
        close()
        assertEquals(listOf("loaded", "reward", "closed"), events)
    }
}
