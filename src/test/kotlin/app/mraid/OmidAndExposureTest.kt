/*
 * Checks the OM SDK helper's display and video sessions by the event names recorded on their ad
 * sessions. It also checks VisibilityTracker's exposure on a laid-out view tree in which a later
 * sibling covers half of the ad.
 */
package app.mraid

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.ad.model.TrackingEvent
import app.vast.VastVerification
import app.visibility.VisibilityTracker
import omid.OmidHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OmidAndExposureTest {

    @Test
    fun displayAndVideoSessionsRecordTheirEvents() {
        val context = RuntimeEnvironment.getApplication()
        // Activates the OM SDK so that createOrNull returns a helper, which the test unwraps with
        // !!.
        OmidHelper.activateOmSdk(context)

        val display = OmidHelper.createOrNull()!!
        val webView = WebView(context)
        // The display order is init, register the view, start, then loaded and impression, and
        // those are the only two events recorded.
        display.initDisplaySession(webView)
        display.registerAdView(webView)
        display.startSession()
        display.notifyLoaded()
        display.registerImpression()
        assertEquals(listOf("loaded", "impressionOccurred"), display.adSession.events)
        assertEquals(webView, display.adSession.adView)

        val video = OmidHelper.createOrNull()!!
        video.initVideoSession(listOf(VastVerification("v", "https://v.example/v.js", "omid", "p")), "omid-js")
        // Start records the duration as a double with volume 1.0, and MUTE becomes a volume change
        // to 0.0.
        video.notifyVideoStarted(15L)
        video.trackVideoEvent(TrackingEvent.FIRST_QUARTILE)
        video.trackVideoEvent(TrackingEvent.MUTE)
        video.trackVideoEvent(TrackingEvent.SKIP)
        assertEquals(listOf("start(15.0, 1.0)", "firstQuartile", "volumeChange(0.0)", "skipped"), video.adSession.events)
    }

    @Test
    fun exposureSubtractsOverlappingSiblings() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val root = FrameLayout(activity)
        val ad = View(activity)
        val cover = View(activity).apply { setBackgroundColor(Color.BLACK) }
        root.addView(ad, FrameLayout.LayoutParams(200, 100))
        // Drawn after the ad, over its right half.
        root.addView(cover, FrameLayout.LayoutParams(100, 100).apply { leftMargin = 100 })
        activity.setContentView(root)
        // Window focus plus an explicit 1000x1000 measure and layout give the views real bounds,
        // since no frame is ever drawn.
        controller.windowFocusChanged(true)
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1000, 1000)

        val exposure = VisibilityTracker().computeExposure(ad)
        // The ad is 200x100 and the cover spans x 100 to 200, so 100x100 stays visible: 10 000 /
        // 20 000 = 0.5.
        assertEquals(0.5f, exposure.exposurePercentage, 0.001f)
        assertEquals(Rect(0, 0, 100, 100), exposure.visibleRect)
        // Scrolling the ad's own content does not move it on screen.
        ad.scrollTo(0, 50)
        assertEquals(0.5f, VisibilityTracker().computeExposure(ad).exposurePercentage, 0.001f)

        // A fully transparent ad counts as not exposed.
        ad.alpha = 0f
        assertEquals(0f, VisibilityTracker().computeExposure(ad).exposurePercentage)
    }
}
