/*
 * Resolves bids into ads through VastParser and CreativeResolver, both of which fetch over
 * HttpFetcher from a local server shared by the whole class. The server returns media bytes and an
 * inline VAST with a companion, and a 404 for any other path. Wrapper following, failures, media
 * choice, skip offsets and routing by media type therefore run on real fetches. The final test
 * checks that cancelling a fetch surfaces only as a cancellation.
 */
package app.vast

import app.ad.model.CreativeResolver
import app.ad.model.HtmlCreative
import app.ad.model.SingleAd
import app.ad.model.TrackingEvent
import app.ad.model.VideoCreative
import app.ad.model.VideoWithEndCardAd
import app.auction.IntermediateAd
import app.dispatch.HttpFetcher
import app.errors.VastParseException
import app.openrtb.Bid
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.params.AdUnitType
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class VastToAdTest {
    companion object {
        /**
         * The bytes that a resolved video's data must equal.
         */
        private val MEDIA = byteArrayOf(1, 2, 3, 4)
        private lateinit var server: HttpServer
        private lateinit var base: String

        @BeforeClass @JvmStatic
        fun startServer() {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            base = "http://127.0.0.1:${server.address.port}"
            server.createContext("/") { ex ->
                val body = when (ex.requestURI.path) {
                    "/ad.mp4" -> MEDIA
                    "/inline.xml" -> inline(
                        duration = "00:00:20", skipoffset = null,
                        extra = """<CompanionAds><Companion width="300" height="250"><HTMLResource>&lt;b&gt;card&lt;/b&gt;</HTMLResource><HTMLResource>second</HTMLResource>
                            <TrackingEvents><Tracking event="creativeView">$base/card-view</Tracking></TrackingEvents>
                            </Companion></CompanionAds>""",
                    ).toByteArray()
                    else -> null
                }
                // Unknown paths get a 404 with no body, and known ones send their exact length.
                ex.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else body.size.toLong())
                body?.let { ex.responseBody.write(it) }
                ex.close()
            }
            server.start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop(0)

        /**
         * Builds an inline VAST with one linear creative and a second creative holding extra,
         * which is where companions go. The linear creative carries an impression, start tracking,
         * two click-throughs and the media files.
         */
        private fun inline(
            duration: String = "00:00:30",
            skipoffset: String? = null,
            media: String = """<MediaFile type="video/mp4" width="640" height="360">$base/ad.mp4</MediaFile>""",
            extra: String = "",
        ) = """<VAST version="4.0"><Ad><InLine><Impression>$base/imp-inline</Impression><Creatives>
            <Creative><Linear${skipoffset?.let { " skipoffset=\"$it\"" } ?: ""}><Duration>$duration</Duration>
            <TrackingEvents><Tracking event="start">$base/start-inline</Tracking></TrackingEvents>
            <VideoClicks><ClickThrough>https://example.com/landing</ClickThrough><ClickThrough>https://example.com/second</ClickThrough></VideoClicks>
            <MediaFiles>$media</MediaFiles></Linear></Creative>
            <Creative>$extra</Creative></Creatives></InLine></Ad></VAST>"""
    }

    private val fetcher = HttpFetcher()
    private val parser = VastParser(fetcher)
    private val resolver = CreativeResolver(parser, fetcher)

    /**
     * Wraps markup in an interstitial IntermediateAd whose bid is w x 480 at a price of 1.0. A
     * null markup gives no bid at all, and type is the media type the resolver routes on.
     */
    private fun request(markup: String?, type: AdMediaType? = AdMediaType.VIDEO, rewarded: Boolean = false, w: Int? = 320) =
        IntermediateAd(
            AdUnitParams(AdUnitType.Interstitial(), AdPosition.NONE, AdMediaType.VIDEO),
            markup?.let { Bid(it, w, 480, 1.0) }, emptyMap(), type, rewarded, null, emptyMap(),
        )

    /**
     * Resolves the request and returns its video creative, throwing if resolution failed or no
     * video is present.
     */
    private fun video(markup: String, rewarded: Boolean = false, fallback: Boolean = false): VideoCreative =
        runBlocking { resolver.resolve(request(markup, rewarded = rewarded), fallback) }.getOrThrow().videoCreative()!!

    @Test
    fun wrapperIsFollowedAndMergedIntoAVideoAdWithItsMediaAndEndCard() {
        val wrapper = """<VAST version="4.0"><Ad><Wrapper><VASTAdTagURI>$base/inline.xml</VASTAdTagURI>
            <Impression>$base/imp-wrapper</Impression><Creatives><Creative><Linear><TrackingEvents>
            <Tracking event="start">$base/start-wrapper</Tracking></TrackingEvents></Linear></Creative></Creatives>
            </Wrapper></Ad></VAST>"""

        val ad = runBlocking { resolver.resolve(request(wrapper), false) }.getOrThrow() as VideoWithEndCardAd

        assertArrayEquals(MEDIA, ad.video.data)
        assertEquals(20_000L, ad.video.durationMs)
        // The wrapper's impressions and tracking come before the inline ones.
        assertEquals(listOf("$base/imp-wrapper", "$base/imp-inline"), ad.video.impressionUrls)
        assertEquals(listOf("$base/start-wrapper", "$base/start-inline"), ad.video.trackingUrls[TrackingEvent.START])
        // Only the first click-through is used.
        assertEquals("https://example.com/landing", ad.video.clickUrl)
        // Only the first companion HTMLResource is kept, with its entities unescaped.
        assertEquals("<b>card</b>", ad.endCard.html)
        // The companion's creativeView tracking is mapped to the end card's IMPRESSION.
        assertEquals(mapOf(TrackingEvent.IMPRESSION to listOf("$base/card-view")), ad.endCardTrackingUrls)
    }

    @Test
    fun vastErrorsFailTheResolution() = runBlocking {
        val noLinear = """<VAST version="4.0"><Ad><InLine><Creatives/></InLine></Ad></VAST>"""
        val unsupportedMedia = inline(media = """<MediaFile type="video/x-flv" width="1" height="1">$base/ad.flv</MediaFile>""")
        val deadWrapper = """<VAST version="4.0"><Ad><Wrapper><VASTAdTagURI>$base/missing.xml</VASTAdTagURI></Wrapper></Ad></VAST>"""
        // Covers a non-VAST root, no linear creative, only unsupported media, and a wrapper whose
        // target returns 404.
        for (xml in listOf("<NotVast/>", noLinear, unsupportedMedia, deadWrapper)) {
            assertTrue(xml, parser.resolve(xml).isFailure)
            // the resolver reports every parse failure as a VastParseException
            assertTrue(resolver.resolve(request(xml), false).exceptionOrNull() is VastParseException)
        }
    }

    @Test
    fun largestSupportedMediaFileIsChosen() = runBlocking {
        val xml = inline(
            media = """<MediaFile type="video/x-flv" width="4000" height="4000">$base/big.flv</MediaFile>
                <MediaFile type="video/mp4" width="640" height="360">$base/small.mp4</MediaFile>
                <MediaFile type="video/webm" width="1280" height="720">$base/large.webm</MediaFile>
                <MediaFile type="video/mp4" width="1280" height="720">$base/tie.mp4</MediaFile>""",
        )
        // The FLV file is skipped even though it is largest. The 1280x720 webm and mp4 tie, and
        // the earlier webm is kept.
        assertEquals("$base/large.webm", parser.resolve(xml).getOrThrow().mediaUrl)
    }

    @Test
    fun skipOffsetFromVastAndResolverRules() {
        // 25% of the default 30 s gives 7 500 ms.
        assertEquals(7_500L, video(inline(skipoffset = "25%")).skipOffsetMs)
        assertEquals(5_000L, video(inline(skipoffset = "00:00:05")).skipOffsetMs)
        // explicit offsets are capped at 30 s and at the duration, also for rewarded ads
        assertEquals(20_000L, video(inline(duration = "00:00:20", skipoffset = "00:00:45"), rewarded = true).skipOffsetMs)
        // 45 s on a 60 s video is capped at 30 000 ms.
        assertEquals(30_000L, video(inline(duration = "00:01:00", skipoffset = "00:00:45")).skipOffsetMs)
        // without an offset: not skippable, unless the fallback applies to a non-rewarded video over 10 s
        assertEquals(-1L, video(inline()).skipOffsetMs)
        // The fallback gives the non-rewarded 30 s video an offset of 10 000 ms.
        assertEquals(10_000L, video(inline(), fallback = true).skipOffsetMs)
        assertEquals(-1L, video(inline(), rewarded = true, fallback = true).skipOffsetMs)
        // A 10 s video is not over 10 s, so the fallback does not apply.
        assertEquals(-1L, video(inline(duration = "00:00:10"), fallback = true).skipOffsetMs)
    }

    @Test
    fun creativeResolverChoosesByMediaType() = runBlocking {
        val banner = resolver.resolve(request("<div>ad</div>", AdMediaType.BANNER), false).getOrThrow()
        // Banner markup becomes an HTML creative sized from the bid at 320x480, with no click URL.
        assertEquals(SingleAd(HtmlCreative("<div>ad</div>", 320, 480, null, false)), banner)
        // Native markup, a missing media type and a missing bid all fail.
        assertTrue(resolver.resolve(request("<div>ad</div>", AdMediaType.NATIVE), false).isFailure)
        assertTrue(resolver.resolve(request(inline(), null), false).isFailure)
        assertTrue(resolver.resolve(request(null), false).isFailure)
        // a VAST without companion is a single video
        assertTrue((resolver.resolve(request(inline()), false).getOrThrow() as SingleAd).creative is VideoCreative)
    }

    @Test
    fun aCancelledFetchEndsAsACancellation() = runBlocking {
        val started = CountDownLatch(1)
        // The opener signals that it has started and then sleeps, so the cancellation arrives
        // while the fetch is in progress.
        val slow = HttpFetcher(opener = { started.countDown(); Thread.sleep(300); URL(it).openConnection() as HttpURLConnection })
        val fetch = launch(Dispatchers.IO) { slow.fetch("$base/ad.mp4") }
        started.await()
        // Any other exception would fail this runBlocking too.
        fetch.cancelAndJoin()
    }
}
