/*
 * Exercises redirect resolution and click handling against a local HttpServer whose paths script
 * chains of 302 responses. RedirectResolver holds DeepLinkPlusAction, DeepLinkAction and
 * BrowserAction, in that order, over a RedirectFetcher. Started intents are read back from
 * Robolectric's shadow application one at a time. A latch records the deeplink+ tracking hit made
 * on the server's thread.
 */
package app.mraid

import activity.ActivityHostImpl
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import app.deeplink.DeepLinkAction
import app.deeplink.DeepLinkPlusAction
import app.deeplink.BrowserAction
import app.dispatch.RedirectFetcher
import app.dispatch.ResolveRedirectsTask
import app.redirect.Failure
import app.redirect.RedirectResolver
import app.redirect.Success
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import t0.UrlLoader
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClickAndRedirectTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Counted down by the /pixel handler. The test awaits it with a timeout because the hit
     * arrives on the server's thread.
     */
    private val pixel = CountDownLatch(1)
    private val app = RuntimeEnvironment.getApplication()
    private val host = ActivityHostImpl(app)
    private val resolver = RedirectResolver(
        listOf(DeepLinkPlusAction(host), DeepLinkAction(host), BrowserAction(host)),
        RedirectFetcher(),
    )

    @Before
    fun start() {
        // Port 0 asks for any free port, so base can only be built from the bound address after
        // start.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            when (ex.requestURI.path) {
                // Four hops: only three are followed.
                "/r1", "/r2", "/r3", "/r4" -> ex.responseHeaders.add("Location", "$base/r${ex.requestURI.path.last().digitToInt() + 1}")
                    .also { ex.sendResponseHeaders(302, -1) }
                // Three hops whose last Location is a deep link.
                "/d1", "/d2", "/d3" -> ex.responseHeaders.add("Location", if (ex.requestURI.path == "/d3") "market://details?id=z" else "/d${ex.requestURI.path.last().digitToInt() + 1}")
                    .also { ex.sendResponseHeaders(302, -1) }
                "/click" -> ex.responseHeaders.add("Location", "/landing").also { ex.sendResponseHeaders(302, -1) }
                "/pixel" -> pixel.countDown().also { ex.sendResponseHeaders(200, -1) }
                else -> ex.responseHeaders.add("Content-Type", "video/mp4").also { ex.sendResponseHeaders(200, -1) }
            }
            // Every response has no body (length -1), and closing the exchange ends it.
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Pops the next intent started through the application, in the order the intents were started.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun clickResolvesRedirectsAndOpensTheBrowser() = runBlocking {
        val clicks = mutableListOf<String>()
        // The loader resolves /click to /landing and passes the original click URL to its callback
        // exactly once.
        UrlLoader(resolver) { clicks += it }.load("$base/click")
        val intent = nextStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("$base/landing", intent.dataString)
        assertEquals(listOf("$base/click"), clicks)
    }

    @Test
    fun redirectsStopAfterThreeHopsAndKeepTheContentType() {
        // /r1 reaches /r4 after three hops, and /r4's own redirect is not followed. /d1 resolves
        // the relative Locations against the server and stops at the market URL unchanged.
        assertEquals("$base/r4", ResolveRedirectsTask("$base/r1", RedirectFetcher()).resolve().url)
        assertEquals("market://details?id=z", ResolveRedirectsTask("$base/d1", RedirectFetcher()).resolve().url)
        val landing = ResolveRedirectsTask("$base/click", RedirectFetcher()).resolve()
        // The content type comes from the final 200 response, which here is the else branch's
        // video/mp4.
        assertEquals("$base/landing" to "video/mp4", landing.url to landing.contentType)
    }

    @Test
    fun deepLinksOpenTheAppAndDeeplinkPlusFiresItsTracking() = runBlocking {
        // A custom-scheme URL is opened directly as an activity intent.
        assertTrue(resolver.resolve("myapp://item/7") is Success)
        assertEquals("myapp://item/7", nextStarted().dataString)

        // deeplink+ carries the target and the tracking URL as encoded query parameters. Resolving
        // it opens the target and fetches the pixel.
        val plus = "deeplink+://navigate?primaryUrl=" + android.net.Uri.encode("myapp://p") +
            "&primaryTrackingUrl=" + android.net.Uri.encode("$base/pixel")
        assertTrue(resolver.resolve(plus) is Success)
        assertEquals("myapp://p", nextStarted().dataString)
        assertTrue(pixel.await(5, TimeUnit.SECONDS))

        // Nested deeplink+ is refused, and no other handler takes the scheme.
        assertTrue(resolver.resolve("deeplink+://navigate?primaryUrl=" + android.net.Uri.encode("deeplink+://x")) is Failure)
    }
}
