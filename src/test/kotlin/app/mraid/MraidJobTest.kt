/*
 * Builds an interstitial HTML creative with the app's own factories, then plays the WebView's part
 * by hand. It serves mraid.js through the client's request interception and then starts and
 * finishes the page. The tests call MraidBridge methods as the page's script would, run the main
 * looper, and compare the javascript: URLs the WebView loads. Property getters are answered
 * through the last evaluate callback. A local server records every path it receives, and the click
 * test polls that record.
 */
package app.mraid

import activity.ActivityHostImpl
import ad.mraid.MraidBridge
import ad.view.AdContainerView
import ads.AdEventListener
import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import app.ad.model.HtmlCreative
import app.ad.model.SingleAd
import app.ads.session.MvsdkAdSession
import app.consent.jobs.AdActivityFactory
import app.consent.jobs.AdRequestFactory
import app.consent.jobs.AppComponent
import app.consent2.ScriptLoader
import app.dispatch.HttpFetcher
import app.dispatch.RedirectFetcher
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.TimeUnit

/** An HTML creative in the web view the program builds; the page's MRAID calls are driven on the Java side. */
@RunWith(RobolectricTestRunner::class)
class MraidJobTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A SupervisorJob keeps one failing child from cancelling the whole session scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var container: AdContainerView
    private val web get() = container.adWebView
    /**
     * Read again on each access through the container. The bridge is the object the web view
     * registered under the name jsBridge.
     */
    private val bridge get() = shadowOf(web).getJavascriptInterface("jsBridge") as MraidBridge

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request gets a 200 with no body, and only its path is recorded.
        server.createContext("/") { ex -> hits += ex.requestURI.path; ex.sendResponseHeaders(200, -1); ex.close() }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"

        // Wired as SdkComponent wires it; the scripts arrive after the factory is built.
        val app = AppComponent(activity.application)
        val requests = AdRequestFactory(app.appInfo.value, app.adIdInfo.value, app.deviceInfo.value,
            app.deviceCapabilities.value, app.locationFinder.value, RedirectFetcher())
        val scripts = ScriptLoader(HttpFetcher(), activity)
        val factory = AdActivityFactory(app.deviceInfo.value, requests.requestFactory, app.deviceCapabilities.value,
            RedirectFetcher(), requests.lazyFactory.value, ActivityHostImpl(activity), scripts)
        // The scripts are set after the factory exists, yet the page below contains them, so they
        // are read when the session is created.
        scripts.mraidScript = "window.mraid = {/* mraid.js */};"
        scripts.omidScript = "/* om service */"
        container = factory.interstitialFactory.createSession(activity, false,
            HtmlCreative("<script src=\"mraid.js\"></script>ad", 320, 50, "$base/creative-click", false), scope)
        activity.setContentView(container)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS) // lays the container out

        // What the WebView does with the markup: fetch mraid.js, then finish the page.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<script type=\"text/javascript\">/* om service */</script>"))
        val client = shadowOf(web).webViewClient
        // Intercepting mraid.js returns the configured script, with MRAID_ENV set up ahead of it
        // and the configured body at the end.
        val mraidJs = client.shouldInterceptRequest(web, request("https://ads.example/mraid.js"))!!
        assertTrue(mraidJs.data.bufferedReader().readText().let { it.contains("MRAID_ENV") && it.endsWith("/* mraid.js */};") })
        // Starting and finishing the page is what queues the default-state and ready calls the
        // first test hears.
        client.onPageStarted(web, "https://ads.example/", null)
        client.onPageFinished(web, "https://ads.example/")
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * A minimal GET sub-resource request; shouldInterceptRequest only needs its URL here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Runs the main looper, returning the `javascript:` calls the page hears meanwhile. */
    private fun heard(): List<String> {
        val looper = shadowOf(Looper.getMainLooper())
        val out = mutableListOf<String>()
        // Runs one task at a time so that each javascript: URL is caught before a later load
        // replaces it. The identity check skips a URL already recorded after an earlier task.
        while (!looper.isIdle) {
            looper.runOneTask()
            shadowOf(web).lastLoadedUrl?.let { if (out.lastOrNull() !== it) out += it }
        }
        // Keeps only the state, ready and error notifications.
        return out.filter { "onStateChange" in it || "onReady" in it || "onError" in it }
    }

    /** Answers the page's property getter the bridge evaluates, as the WebView would (a JSON string). */
    private fun answer(json: String) = shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(json))

    /**
     * The exact javascript: URL the controller loads to report a state.
     */
    private fun state(s: String) = "javascript: if (window.mraid) { mraid.onStateChange('$s'); }"

    @Test
    fun creativeCallsReachTheControllerAndThePageHearsTheState() {
        assertEquals(listOf(state("default"), "javascript: if (window.mraid) { mraid.onReady(); }"), heard())

        // Robolectric's WebView never gets a frame (WebView.setFrame goes to its provider), so the
        // default position the finished page would capture is given here.
        bridge.webView.properties.defaultRect = Rect(0, 0, 320, 50)
        // resize first evaluates a property getter, and draining the looper sends that request so
        // that answer() has a callback to reply to.
        bridge.resize(); heard()
        answer("{\"width\":300,\"height\":30,\"offsetX\":0,\"offsetY\":0}")
        // A 300x30 resize within the 320x50 default rect moves the state to resized.
        assertEquals(listOf(state("resized")), heard())
        // Expand is taken only from the default state.
        bridge.expand()
        // From resized, expand produces no notification at all.
        assertEquals(emptyList<String>(), heard())
        bridge.close()
        // close from resized returns to default.
        assertEquals(listOf(state("default")), heard())

        bridge.expand(); heard()
        answer("{\"width\":300,\"height\":600,\"useCustomClose\":false}")
        assertEquals(listOf(state("expanded")), heard())
        bridge.close()
        assertEquals(listOf(state("default")), heard())
        // After close from expanded, the web view is back inside its container.
        assertEquals(container, web.parent)

        bridge.close()
        // close from the default state hides the ad.
        assertEquals(listOf(state("hidden")), heard())
    }

    @Test
    fun pageOpenFiresTheClickTrackingThroughTheSession() {
        val clicks = mutableListOf<String>()
        // Building the session and binding its listener hooks the page's clicks to both the
        // session's click pixel and the creative's own click URL.
        MvsdkAdSession(container, SingleAd(HtmlCreative("", 320, 50, "$base/creative-click", false)), scope, "", null, "$base/click-pixel", null)
            .bindListener(object : AdEventListener {
                override fun onImpression() {}
                override fun onAdClicked() { clicks += "click" }
                override fun onAdClosed() {}
                override fun onReward() {}
            })
        // open is expected to fetch the landing, fire both click URLs and start an activity for
        // the landing.
        bridge.open("$base/landing")
        // The fetches run on other threads, so this polls against a real 10 s deadline and idles
        // the main looper so that posted callbacks run.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!hits.containsAll(listOf("/click-pixel", "/creative-click")) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue("$hits", hits.containsAll(listOf("/landing", "/click-pixel", "/creative-click")))
        assertEquals("$base/landing", shadowOf(activity.application).nextStartedActivity.dataString)
        // The listener hears exactly one click.
        assertEquals(listOf("click"), clicks)
    }
}
