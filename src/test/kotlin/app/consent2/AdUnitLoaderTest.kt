/*
 * Drives MVSDK's banner loader through its own wiring after initialization. The floor price
 * decides whether the auction bid or the GamBannerAd serves. Tests set
 * AdManagerAdView.nextLoadError to force the GAM view to fail. They then read what the local
 * server recorded: auction requests and /mit beacons.
 */
package app.consent2

import app.ads.session.MvsdkAdSession
import app.errors.VastFormatException
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.StandInSdkTest
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitType
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import gam.adapter.GamBannerAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test per outcome of a banner load, through the SDK's own wiring against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdUnitLoaderTest : StandInSdkTest() {
    @Before
    fun initializeSdk() {
        // Initialization must yield exactly one null result before any load runs.
        assertEquals(listOf(null), initialize())
    }

    @After
    fun clearLoadError() {
        // AdManagerAdView.nextLoadError is shared, so it is reset to keep a forced failure from
        // reaching the next test.
        AdManagerAdView.nextLoadError = null
    }

    /**
     * Builds a bottom adhesion banner with the given floor and starts the load on Dispatchers.IO.
     * It returns the unfinished Deferred so the test thread can poll it.
     */
    private fun loadBanner(floor: Double): Deferred<Any> {
        val params = BannerAdUnitParams(AdUnitType.BannerType.Adhesion(), AdPosition.BOTTOM, AdSize.BANNER, AdMediaType.BANNER)
            .apply { floorPrice = floor }
        val loader = MVSDK.sdkComponent.adUnitLoaderLazy.value
        return CoroutineScope(Dispatchers.IO).async { loader.loadBanner(params, activity, 0) }
    }

    /**
     * getCompleted throws if called before the Deferred finishes, hence the await. The value or
     * the thrown exception is then wrapped in a Result.
     */
    private fun <T> result(load: Deferred<T>): Result<T> {
        await { load.isCompleted }
        return runCatching { @Suppress("OPT_IN_USAGE") load.getCompleted() }
    }

    /**
     * Waits until the server has received a /mit request whose query carries pt set to the given
     * label.
     */
    private fun beacon(label: String) = await { server.received.any { it.startsWith("/mit?") && "pt=$label" in it } }

    @Test
    fun gamWinsWithoutBid() {
        // With a floor of 99 the GAM view serves, and its unit id is checked.
        val session = result(loadBanner(floor = 99.0)).getOrThrow()
        assertTrue(session is GamBannerAd)
        assertEquals("/1234/news/adhesion", ((session as GamBannerAd).adView).adUnitId)
    }

    @Test
    fun sdkWinsAndRendersItsBid() {
        val session = result(loadBanner(floor = 1.0)).getOrThrow()
        assertTrue(session is MvsdkAdSession)
        // Exactly one auction request is sent, and its first bid names the adhesion unit code with
        // refresh count 0.
        val auction = server.auctionRequests.single()
        assertEquals("adhesion_bottom_banner_app", auction.getJSONArray("bids").getJSONObject(0).getString("adUnitCode"))
        assertEquals(0, auction.getJSONArray("bids").getJSONObject(0).getInt("refreshCount"))
    }

    @Test
    fun gamFailureFallsBackToTheBid() {
        // The forced load error makes the GAM view fail, so the bid that clears a floor of 1
        // serves.
        AdManagerAdView.nextLoadError = LoadAdError(3, "No fill", "com.google.android.gms.ads")
        val session = result(loadBanner(floor = 1.0)).getOrThrow()
        assertTrue(session is MvsdkAdSession)
    }

    @Test
    fun noBidAndNoFillFailsAndSendsUnfilled() {
        AdManagerAdView.nextLoadError = LoadAdError(3, "No fill", "com.google.android.gms.ads")
        // With no bid above 99 and GAM failing, the load ends in a VastFormatException carrying
        // GAM's message, and an UNFILLED beacon follows.
        val error = result(loadBanner(floor = 99.0)).exceptionOrNull()
        assertTrue(error is VastFormatException)
        assertEquals("No fill", error!!.message)
        beacon("UNFILLED")
    }
}
