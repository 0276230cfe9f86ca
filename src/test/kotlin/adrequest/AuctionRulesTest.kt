/*
 * Checks the auction rules, some of them against a local server. It covers parsing an answer into
 * its highest bid, choosing the server-to-server version once per session, and building the GAM
 * request with its targeting and non-personalized flag. It also covers the impression beacon URL,
 * seed-key fetches that outlive a cancelled caller, and the auction request's JSON format.
 */
package adrequest

import app.auction.IntermediateAd
import com.google.ads.mediation.admob.AdMobAdapter
import app.config.ConfigParser
import app.consent.ConsentStore
import app.dispatch.HttpFetcher
import app.openrtb.Bid
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitType
import gam.adapter.GamAdRequestBuilder
import impression.Beacon
import impression.ImpressionTrackerFactory
import impression.SeedKeyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class AuctionRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, and stop
     * closes it afterwards.
     */
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    /**
     * An adhesion banner at the bottom; floorPrice stays null unless a floor is given.
     */
    private fun banner(floor: Double? = null) =
        BannerAdUnitParams(AdUnitType.BannerType.Adhesion(), AdPosition.BOTTOM, AdSize.BANNER, AdMediaType.BANNER)
            .apply { floorPrice = floor }

    @Test
    fun answerIsParsedIntoTheHighestBid() {
        val answer = JSONObject(
            """{"seatbid":[{"seat":"a","bid":[{"price":1.2,"adm":"<b/>","w":320,"h":50,
               "ext":{"prebid":{"type":"banner","targeting":{"hb_bidder":"a","hb_adid":"x1"}}}}]},
               {"seat":"b","bid":[{"price":2.5,"adm":"<VAST/>","w":640,"h":360,
               "ext":{"prebid":{"type":"video","targeting":{"hb_bidder":"b","hb_adid":"y2"}}}}]}]}"""
        ).toString()
        // Seat b's 2.5 beats seat a's 1.2, so b's bid, its targeting and the VIDEO type from
        // ext.prebid.type are returned, and the version passed in comes back unchanged.
        val result = BidRequester.parseResponse(answer, "2.1-t")
        assertEquals(Bid("<VAST/>", 640, 360, 2.5), result.bid)
        assertEquals(AdMediaType.VIDEO, result.mediaType)
        assertEquals(mapOf("hb_bidder" to "b", "hb_adid" to "y2"), result.keywords)
        assertEquals("2.1-t", result.s2sVersion)

        // An empty seatbid gives a null bid and media type rather than an exception.
        val empty = BidRequester.parseResponse("""{"id":"1","seatbid":[]}""", null)
        assertNull(empty.bid)
        assertNull(empty.mediaType)
    }

    @Test
    fun s2sVersionIsChosenOncePerSession() {
        // Builds a config from sellerId plus whatever JSON text follows it.
        fun config(extra: String) = ConfigParser.parseConfig(JSONObject("""{"sellerId":"s"$extra}"""))
        val betas = ""","s2sBetas":[{"version":" 2.1 ","trafficPercentage":40}]"""

        // An explicit s2sVersion wins even when betas are present.
        assertEquals("9.9", S2sConfig().selectVersion(config(""","s2sVersion":"9.9"$betas""")))
        // With neither a version nor betas, the default version is chosen.
        assertEquals("production-sdk", S2sConfig().selectVersion(config("")))
        // 40% gives two 20% bands: a roll of 0.1 falls in the first, 0.3 in the second, 0.5 in none.
        fun roll(r: Double) = S2sConfig().let { s ->
            S2sConfig::class.java.getDeclaredField("versionSource").apply { isAccessible = true }.set(s, { r })
            // Just before this call, reflection has replaced versionSource with a function that
            // returns the fixed roll r, so renaming that field or changing its type breaks this
            // helper.
            s.selectVersion(config(betas))
        }
        // The padded " 2.1 " comes back trimmed, with -t for the first band and -c for the second.
        assertEquals("2.1-t", roll(0.1))
        assertEquals("2.1-c", roll(0.3))
        assertEquals("production-sdk", roll(0.5))

        // One instance keeps its first pick on every later call, whatever its real random source
        // would roll.
        val sticky = S2sConfig()
        val first = sticky.selectVersion(config(betas))
        repeat(5) { assertEquals(first, sticky.selectVersion(config(betas))) }
    }

    @Test
    fun gamRequestCarriesTargetingAndNpaWithoutConsent() {
        // Fresh preferences hold no consent keys, so at first no GDPR signal applies.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0)
        val ad = IntermediateAd(
            banner(), Bid("<b/>", 320, 50, 1.5), mapOf("hb_adid" to "x"), AdMediaType.BANNER, false, null,
            mapOf("slotName" to "adhesion", "oCpm" to "1.5", "hb_adid" to "x"),
        )
        // Custom targeting is exactly the last map given to IntermediateAd, not the keyword map.
        val request = GamAdRequestBuilder(ConsentStore(prefs)).buildRequest(ad)
        val targeting = request.customTargeting
        assertEquals(setOf("slotName", "oCpm", "hb_adid"), targeting.keySet())
        assertEquals("1.5", targeting.getString("oCpm"))
        assertTrue(request.hasBidTargeting())
        // While GDPR does not apply, no network extras bundle is added.
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter::class.java))

        // GDPR applies and purpose one is refused: non-personalized ads only.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit()
        // A new ConsentStore reads the keys, which commit has already written synchronously.
        val npa = GamAdRequestBuilder(ConsentStore(prefs)).buildRequest(ad).getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("1", npa!!.getString("npa"))
    }

    @Test
    fun beaconUrlCarriesBidSeedKeyAndTargetingOnce() {
        val config = ConfigParser.parseConfig(server.config("news"))
        val factory = ImpressionTrackerFactory(
            config, SeedKeyProvider(HttpFetcher(), CoroutineScope(SupervisorJob() + Dispatchers.IO)),
        )
        // The bid price 1.234567 appears as cpm=1.23457 and hb_adid "a 1" loses its space; the
        // targeting cpm of 99 is not used.
        val ad = IntermediateAd(
            banner(), Bid("<b/>", 320, 50, 1.234567), mapOf("hb_bidder" to "standin", "hb_adid" to "a 1"),
            AdMediaType.BANNER, false, null, mapOf("slotName" to "adhesion", "cpm" to "99"),
        )
        val tracker = factory.createTracker(ad)!!
        // Two track calls are made, but only one beacon is expected, and the first kind, PREBID,
        // is the one sent.
        tracker.track(Beacon.PREBID)
        tracker.track(Beacon.ADX)
        val beacons = awaitReceived { it.startsWith("/mit?") }
        // Waits for any late second beacon before counting.
        Thread.sleep(200)
        assertEquals(1, server.received.count { it.startsWith("/mit?") })
        // The seed key must have been requested at /sk with the domain query.
        assertTrue(server.received.contains("/sk?domain=com.example.standin"))
        // The parameters in the expected URL are in alphabetical order, and impkey is the
        // tracker's own trackingId.
        assertEquals(
            "/mit?adId=a1&bidder=standin&cpm=1.23457&impkey=${tracker.trackingId}&pt=PREBID&sk=standin-sk&slotName=adhesion",
            beacons,
        )
        // No mit_url: no tracker.
        val noMit = ConfigParser.parseConfig(server.config("news").put("mit_url", ""))
        // An empty mit_url makes createTracker return null.
        assertNull(ImpressionTrackerFactory(noMit, SeedKeyProvider(HttpFetcher(), CoroutineScope(Dispatchers.IO))).createTracker(ad))
    }

    @Test
    fun aSeedKeyFetchWhoseCallerIsCancelledIsNotJoinedForever() = runBlocking {
        val gate = CountDownLatch(1)
        val offline = AtomicBoolean(true)
        // The first connection attempt sets offline to false, blocks on the gate and then fails;
        // every later attempt opens a real connection.
        val fetcher = HttpFetcher(opener = {
            if (offline.getAndSet(false)) { gate.await(); throw IOException("offline") }
            URL(it).openConnection() as HttpURLConnection
        })
        val seedKeys = SeedKeyProvider(fetcher, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        val mitUrl = "${server.baseUrl}/mit"
        // The caller runs on IO so that runBlocking's thread stays free to cancel it.
        val caller = launch(Dispatchers.IO) { seedKeys.getSeedKey(mitUrl, "com.example.standin") }
        // Waits until the first fetch is inside the opener and blocked.
        while (offline.get()) Thread.sleep(10)
        // cancelAndJoin must return while the fetch is still blocked on the gate; otherwise the
        // test hangs.
        caller.cancelAndJoin()
        // Opening the gate makes the first fetch fail with IOException.
        gate.countDown()
        // The failed fetch is not handed to the next caller: it fetches again.
        assertEquals("standin-sk", seedKeys.getSeedKey(mitUrl, "com.example.standin"))
    }

    @Test
    fun auctionRequestJsonFollowsTheWireFormat() {
        val json = app.auction.BidRequest(
            gppConsent = app.auction.GppConsent(1.1, listOf(2), "DBA"),
            eids = emptyList(),
            optableSda = null,
            optableEids = null,
            requestModel = app.config.RequestModel("v2x"),
            slug = "news",
            topLevelCategory = app.config.Category("news", "News", "IAB12"),
            categories = emptyList(),
            auctionTimeout = 2000,
            ortb2 = app.openrtb.BidRequest(
                app.openrtb.App("App", "com.x", "x.example", "", listOf("IAB12"), 6, "", "seller"),
                listOf("bad.example"),
                app.openrtb.Device(null, 0, 4, "m", null, "en", null, null, null, 800, 400, 2, 2f,
                    app.openrtb.Geo(null, null, null, "USA"), com.evvirex.sdk.ortb.Ext()),
                app.openrtb.Regs(0, "DBA", listOf(2), null),
                app.openrtb.Source("tid", com.evvirex.sdk.ortb.Ext()),
                app.openrtb.User(listOf("k"), null, null, com.evvirex.sdk.ortb.Ext()),
            ),
            bids = listOf(
                app.auction.Bid(
                    "adhesion_bottom_banner_app", "/1234/news/adhesion", "id1",
                    arrayListOf(app.auction.MediaTypeSpec(AdMediaType.BANNER, listOf(AdSize.BANNER))),
                    listOf(AdSize.BANNER), null, app.auction.Ortb2Imp(0, 0), app.auction.Params(0.1, listOf("a")),
                )
            ),
            referrer = "com.x",
        ).toJson()
        // Empty eids and categories, the null keywords and lift-test bidder, and the timeout are
        // all left out: the 2000 auctionTimeout produces no tmax key.
        assertFalse(json.has("eids") || json.has("keywords") || json.has("liftTestBidder") || json.has("tmax") || json.has("categories"))
        assertEquals("s2s", json.getString("bidders"))
        assertEquals("1.6.2", json.getString("sdkVersion"))
        val bid = json.getJSONArray("bids").getJSONObject(0)
        assertFalse(bid.has("refreshCount"))
        // AdSize.BANNER serializes as the pair 320, 50 inside a list of sizes.
        assertEquals(JSONArray("[[320,50]]").toString(), bid.getJSONObject("mediaTypes").getJSONObject("banner").getJSONArray("sizes").toString())
        assertEquals(0.1, bid.getJSONObject("params").getDouble("floor"), 0.0)
        val ortb2 = json.getJSONObject("ortb2")
        assertEquals("com.x", ortb2.getJSONObject("app").getString("bundle"))
        assertEquals("bad.example", ortb2.getJSONArray("badv").getString(0))
        // No Device argument gives the OS, yet the device JSON must carry Android.
        assertEquals("Android", ortb2.getJSONObject("device").getString("os"))
        // The stand-in auction meets the request with one bid of the requested size.
        val answer = BidRequester.parseResponse(server.answer(json).toString(), null)
        assertEquals(320, answer.bid!!.width)
        assertEquals(AdMediaType.BANNER, answer.mediaType)
        assertEquals("standin", answer.keywords!!["hb_bidder"])
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds, and returns the first matching path.
     */
    private fun awaitReceived(match: (String) -> Boolean): String {
        repeat(100) {
            server.received.firstOrNull(match)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("not received; got ${server.received}")
    }
}
