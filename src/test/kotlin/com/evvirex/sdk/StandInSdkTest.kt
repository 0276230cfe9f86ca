package com.evvirex.sdk

import android.app.Activity
import android.os.Looper
import app.log.Logger
import com.evvirex.sdk.error.AdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import config.ConfigRepository
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

/** Shared set-up: the stand-in server, an activity, and MVSDK.initialize as an app calls it. */
abstract class StandInSdkTest {
    protected val server = StandInServer().start()
    protected lateinit var activity: Activity

    @Before
    fun pointAtStandIns() {
        ConfigRepository.configHost = server.baseUrl
        AdManagerAdRequest.trackingBaseUrl = "${server.baseUrl}/pixel/gam"
        // the app's window has focus, as on a device
        activity = Robolectric.buildActivity(androidx.core.app.ComponentActivity::class.java).setup()
            .windowFocusChanged(true).get()
    }

    @After
    fun reset() {
        MVSDK.resetForTesting()
        MVSDK.coppa = false
        MVSDK.forceRegulation = null
        MVSDK.targeting.keywords.clear()
        MVSDK.targeting.firstPartyData.email = null
        Logger.level = LogLevel.WARN
        server.stop()
    }

    /** Calls MVSDK.initialize; the list collects every answer its listener gets. */
    protected fun startInitialize(slug: String = "news"): List<AdError?> {
        val answers = mutableListOf<AdError?>()
        MVSDK.initialize(activity, slug, object : OnSdkInitializationListener {
            override fun onInitialized(adError: AdError?) {
                answers += adError
            }
        })
        return answers
    }

    /** Calls MVSDK.initialize and waits for its listener's first answer. */
    protected fun initialize(slug: String = "news"): List<AdError?> =
        startInitialize(slug).also { answers -> await { answers.isNotEmpty() } }

    /** Runs the main looper (advancing its clock by [stepMs] a turn) until [done]. */
    protected fun await(stepMs: Long = 0, done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(25)
        }
        throw AssertionError("timed out; server got ${server.received}")
    }

    protected fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
