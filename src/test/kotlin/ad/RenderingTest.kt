/*
 * Renders a video creative through AdRenderer under Robolectric and checks the result end to end.
 * A local HTTP server records the path of every tracking pixel, the tests idle the main looper by
 * hand to drive playback and timers, and a listener records callbacks in order. The cases are:
 * each VAST pixel fires once, an interstitial dialog lets the user close only after completion,
 * and a rewarded countdown grants the reward before closing is allowed.
 */
package ad

import ad.core.AdRenderer
import ad.core.TrackingEvent
import ad.session.InterstitialAdSession
import ad.session.RewardCountdownView
import ad.session.RewardSimpleView
import ad.session.RewardedAdSession
import ad.video.view.FullscreenVideoRenderer
import ad.video.view.PositionUpdateHandler
import ad.view.AdSessionFactory
import activity.ActivityHostImpl
import ads.AdEventListener
import android.app.Activity
import android.os.Looper
import android.view.View
import app.ad.model.SingleAd
import app.ad.model.TrackingEvent.COMPLETE
import app.ad.model.TrackingEvent.FIRST_QUARTILE
import app.ad.model.TrackingEvent.IMPRESSION
import app.ad.model.TrackingEvent.MIDPOINT
import app.ad.model.TrackingEvent.START
import app.ad.model.TrackingEvent.THIRD_QUARTILE
import app.ad.model.VideoCreative
import app.ads.session.MvsdkAdSession
import app.consent.jobs.ViewDeps
import app.dispatch.RedirectFetcher
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RenderingTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var activity: Activity
    /**
     * The Main dispatcher runs on Robolectric's main looper, which the tests advance themselves;
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val events = mutableListOf<String>()
    private val listener = object : AdEventListener {
        override fun onImpression() { events += "impression" }
        override fun onAdClicked() { events += "click" }
        override fun onAdClosed() { events += "closed" }
        override fun onReward() { events += "reward" }
    }

    @Before
    fun setUp() {
        // Port 0 lets the OS choose a free port, and base is built from the port actually bound,
        // so the creative's URLs point at this run's server.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { ex ->
            hits += ex.requestURI.path
            // A length of -1 sends the headers with no body, which is all a pixel needs.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop(0)

    /** One second of silent 8 kHz mono PCM in a WAV file: media the real ExoPlayer plays under Robolectric. */
    private fun wav(): ByteArray = ByteBuffer.allocate(44 + 16_000).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size is the 36 header bytes after it plus the data, giving 44 header bytes in
        // total; 16,000 data bytes at 16 bits per sample is 8,000 samples, one second at 8 kHz.
        put("RIFF".toByteArray()); putInt(36 + 16_000); put("WAVE".toByteArray())
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(16_000)
    }.array()

    /**
     * Each tracked event and the impression use a path of their own, so every pixel can be counted
     * separately.
     */
    private fun video(durationMs: Long = 1_000) = VideoCreative(
        data = wav(), durationMs = durationMs, skipOffsetMs = -1,
        trackingUrls = mapOf(
            START to listOf("$base/start"), FIRST_QUARTILE to listOf("$base/q1"), MIDPOINT to listOf("$base/mid"), THIRD_QUARTILE to listOf("$base/q3"),
        ),
        width = 320, height = 180, clickUrl = null, impressionUrls = listOf("$base/imp"),
        isRewarded = false, verifications = emptyList(),
    )

    /**
     * The HTML and end-card factories both throw if called, so a video creative that took either
     * path would fail the test; the cast fails unless a FullscreenVideoRenderer comes back.
     */
    private fun render(creative: VideoCreative) = AdRenderer(
        AdSessionFactory { _, _, _, _ -> error("no HTML creative here") },
        ViewDeps(RedirectFetcher(), ActivityHostImpl(activity)),
        { _, _, _, _ -> error("no end card here") },
    ).render(SingleAd(creative), activity, scope, true) as FullscreenVideoRenderer

    /** Runs the main looper (and so the player's events and the progress timer) until the pixels arrive. */
    private fun awaitHits(vararg paths: String) {
        // Ten seconds of real time bound the loop; each round advances virtual time by 50 ms, then
        // sleeps 20 ms so the server threads can record requests.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!hits.containsAll(paths.toList()) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // When a path is missing, the message lists the paths that did arrive.
        assertTrue("$hits", hits.containsAll(paths.toList()))
    }

    @Test
    fun videoCreativeRendersAndFiresQuartileAndImpressionPixels() {
        val ad = SingleAd(video())
        val container = render(ad.creative as VideoCreative)
        // the session starts the container: real ExoPlayer playback reaches READY (START)
        MvsdkAdSession(container, ad, scope, "", null, null, null).bindListener(listener)
        // Waiting for /start proves playback began. The positions then given to the handler, 250,
        // 500 and 750 of the 1,000 ms duration, are the quarter marks, and 800 lies past the last
        // one.
        awaitHits("/start")
        // positions as the progress timer reports them (Robolectric's audio clock ends at once)
        listOf(250L, 500L, 750L, 800L).forEach(PositionUpdateHandler(container))

        // the visibility tracker's impression, reported twice: VAST Impression fires once
        repeat(2) { container.listener?.onEvent(TrackingEvent(IMPRESSION)) }
        // Runs whatever the two impression events posted before the test waits for pixels.
        shadowOf(Looper.getMainLooper()).idle()

        awaitHits("/q1", "/mid", "/q3", "/imp")
        // The pause gives a duplicate request time to arrive before counting, so a second /q1 or
        // /imp would be caught.
        Thread.sleep(200)
        assertEquals(1, hits.count { it == "/q1" })
        assertEquals(1, hits.count { it == "/imp" })
    }

    @Test
    fun interstitialShowsInFullscreenDialogAndCloses() {
        val ad = SingleAd(video())
        val container = render(ad.creative as VideoCreative)
        val session = InterstitialAdSession(container, ad, scope, "", null, null, null)
        session.bindListener(listener)
        session.bindActivity(activity)
        // Idling lets the dialog show before it is inspected.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as RewardSimpleView
        assertTrue(dialog.isShowing)
        // The renderer's view must have been moved into the dialog's ad frame.
        assertSame(dialog.binding.container, container.parent)
        // a video can be closed once it has completed
        assertFalse(dialog.binding.closeButton.visibility == View.VISIBLE)
        // Completion is sent by hand rather than reached through playback.
        container.listener?.onEvent(TrackingEvent(COMPLETE))
        dialog.binding.closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        // Only closed is expected: this test sends no impression event, and the close click is not
        // reported as an ad click.
        assertEquals(listOf("closed"), events)
    }

    @Test
    fun rewardedCountdownGrantsTheRewardAndAllowsClosing() {
        // With a 3,000 ms duration, the reward must not be granted at 2,500 ms but must be granted
        // by 3,500 ms.
        val ad = SingleAd(video().copy(durationMs = 3_000))
        val session = RewardedAdSession(render(ad.creative as VideoCreative), ad, scope, "")
        session.bindListener(listener)
        session.bindActivity(activity)
        val dialog = ShadowDialog.getLatestDialog() as RewardCountdownView

        shadowOf(Looper.getMainLooper()).idleFor(2_500, TimeUnit.MILLISECONDS)
        // With 500 ms of the 3,000 left, the countdown text reads 1.
        assertEquals("1", dialog.countdownView.binding.countdownText.text.toString())
        assertFalse(events.contains("reward"))
        dialog.onCloseRequested() // ignored while counting
        assertTrue(dialog.isShowing)

        // One more second takes the clock past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf("reward"), events)
        assertEquals(View.VISIBLE, dialog.binding.closeButton.visibility)
        dialog.onCloseRequested()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("reward", "closed"), events)
    }
}
