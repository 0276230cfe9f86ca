/*
 * Hosts ExampleActivity in a Robolectric test and plays both the device and the user in a polling
 * loop. Each pass advances the main looper by 100 ms and gives window focus to whichever window is
 * on top. It then reports page loads for newly attached web views and clicks through the consent
 * dialog or a fullscreen ad's close control. The loop ends some passes after the rewarded ad
 * closes or any load fails. It then prints the activity's events and the server's requests, resets
 * the SDK and checks that initialization succeeded.
 */
package example

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.R
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import config.ConfigRepository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewRootImpl
import standin.server.StandInServer
import java.time.Duration

/**
 * Runs [ExampleActivity] under Robolectric (its host) against the stand-in server, acting as the
 * user (accepts consent, closes each fullscreen ad once it can be closed), then prints what
 * happened and what the server received:
 * `mvn -B -q test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        val server = StandInServer().start()
        // the site's config turns the consent platform on
        server.configExtras.put("cmCMPEnabled", true).put("cm_cmp_code_id", "example-cmp")
        // The config host and tracking URL must point at the server before the activity is built,
        // because onCreate starts initialization at once.
        ConfigRepository.configHost = server.baseUrl
        AdManagerAdRequest.trackingBaseUrl = "${server.baseUrl}/pixel/gam"
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        var settle = 30 // after the last ad closes, time for its beacons and pixels
        for (step in 0 until 1200) {
            // settle counts down only while the end condition holds, and settle-- compares before
            // it decrements: it reads 30 on the first such pass, so the break comes on the 31st,
            // about 3 s of looper time later. The 1200 passes cap a run where neither event
            // appears at about 120 s.
            if (activity.events.any { it.startsWith("rewarded: closed") || it.contains("failed") } && settle-- == 0) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The latest dialog may already be dismissed, so only one that is still showing counts
            // as the top window.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            focus(activity.window.decorView, dialog == null)
            dialog?.let { focus(it, true) }
            finishPageLoads(activity.window.decorView)
            dialog?.let { finishPageLoads(it) }
            actAsUser()
            // The real sleep lets background work, such as network calls to the server, progress
            // between looper steps.
            Thread.sleep(20)
        }
        println("== Example run against the stand-in server at ${server.baseUrl}")
        activity.events.forEach { println(it) }
        println("== Requests the stand-in server received")
        server.received.forEach { println(it) }
        // The reset comes before the check, so a failing check still leaves MVSDK's state reset
        // for later tests.
        MVSDK.resetForTesting()
        server.stop()
        check(activity.events.firstOrNull() == "initialized: ok") { "the SDK did not initialize" }
    }

    /**
     * Counts passes while a non-alert dialog shows; 30 passes of 100 ms give the 3 s of
     * actAsUser's comment.
     */
    private var shownFor = 0
    /**
     * Holds the web views already reported, so each one gets its page-load calls once.
     */
    private val loaded = mutableSetOf<WebView>()

    /** The window on top has the focus, as on a device: a shown dialog's, else the activity's. */
    private fun focus(decorView: View, hasFocus: Boolean) {
        // Focus is delivered only when it changes, so each switch fires the focus callback once
        // rather than on every pass.
        if (decorView.hasWindowFocus() != hasFocus) Shadow.extract<ShadowViewRootImpl>(decorView.parent).callWindowFocusChanged(hasFocus)
    }

    /**
     * Robolectric's WebView has no engine: it never reports a page load, so the host reports each
     * ad page as loaded once, as the engine would. (It also never gets a size, so HTML ads show no
     * impression under Robolectric.)
     */
    private fun finishPageLoads(view: View) {
        // Only attached views are reported, and add returns false for a view already in loaded,
        // which skips repeats.
        if (view is WebView && view.isAttachedToWindow && loaded.add(view)) {
            val client = shadowOf(view).webViewClient
            client.onPageStarted(view, "https://ads.example/", null)
            client.onPageFinished(view, "https://ads.example/")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) finishPageLoads(view.getChildAt(i))
    }

    /** Accepts the consent dialog; closes a fullscreen ad after 3 s once its close control shows. */
    private fun actAsUser() {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog == null || !dialog.isShowing) return
        // An AlertDialog is taken to be the consent prompt and is accepted at once with its
        // positive button, without counting passes.
        if (dialog is AlertDialog) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            return
        }
        // shownFor resets only after a click, so when no close control is visible the search
        // repeats on every later pass.
        if (++shownFor < 30) return
        findClose(dialog.window!!.decorView)?.let { shownFor = 0; it.performClick() }
    }

    private fun findClose(view: View): View? {
        // isShown skips controls that are present but hidden, such as a close button not yet made
        // visible; either the SDK's close id or a Button labelled Close matches.
        if (view.isShown && (view.id == R.id.closeButton || (view is Button && view.text == "Close"))) return view
        // The search is depth-first and the first match wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) findClose(view.getChildAt(i))?.let { return it }
        return null
    }
}
