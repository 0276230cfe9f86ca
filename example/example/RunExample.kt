package example

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowDialog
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
        ConfigRepository.configHost = server.baseUrl
        AdManagerAdRequest.trackingBaseUrl = "${server.baseUrl}/pixel/gam"
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val done = { activity.events.any { it.startsWith("rewarded: closed") || it.contains("failed") } }
        repeat(1200) {
            if (done()) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            actAsUser()
            Thread.sleep(20)
        }
        println("== Example run against the stand-in server at ${server.baseUrl}")
        activity.events.forEach { println(it) }
        println("== Requests the stand-in server received")
        server.received.forEach { println(it) }
        MVSDK.resetForTesting()
        server.stop()
        check(activity.events.firstOrNull() == "initialized: ok") { "the SDK did not initialize" }
    }

    /** Accepts the consent dialog, and closes a fullscreen ad once its close control shows. */
    private fun actAsUser() {
        val dialog = ShadowDialog.getLatestDialog() ?: return
        if (!dialog.isShowing) return
        if (dialog is AlertDialog) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            return
        }
        findClose(dialog.window!!.decorView)?.performClick()
    }

    private fun findClose(view: View): View? {
        if (view.isShown && (view.id == R.id.closeButton || (view is Button && view.text == "Close"))) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findClose(view.getChildAt(i))?.let { return it }
        return null
    }
}
