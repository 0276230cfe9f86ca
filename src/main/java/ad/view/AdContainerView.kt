/*
 * Container of an HTML ad. The constructor does all the work: it sizes the frame, wires the web
 * view's callbacks to the session listener and loads the markup, so loading begins as soon as the
 * view is built. start, pause and resume do nothing; only destroy acts, and it acts on the web
 * view.
 */
package ad.view

import ad.core.AdContainer
import ad.core.AdSessionListener
import ad.core.AdSessionOwner
import ad.core.ClickEvent
import ad.core.CloseEvent
import ad.core.TrackingEvent
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.ad.model.HtmlCreative
import app.ad.model.TrackingEventType
import webview.AdWebView

/**
 * Holds an HTML ad's [AdWebView]: loads the creative's markup and turns the web view's click,
 * close and impression callbacks into session events.
 */
class AdContainerView(
    activity: Activity,
    isInterstitial: Boolean,
    val adWebView: AdWebView,
    creative: HtmlCreative,
) : FrameLayout(activity),
    AdContainer {

    override var listener: AdSessionListener? = null

    override var adSessionOwner: AdSessionOwner? = null
        set(value) {
            // Every assignment is mirrored onto the web view, so both always hold the same owner.
            field = value
            adWebView.adSessionOwner = value
        }

    override val container: View
        get() = this

    override val adView: View
        get() = adWebView

    init {
        // Inline ads take the creative's dp size; interstitials fill their screen.
        val density = context.resources.displayMetrics.density
        layoutParams = if (isInterstitial) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        } else {
            // For example, a 320 by 50 creative at density 2.75 gives 880 by 137 px, because toInt
            // drops the fraction of 137.5.
            LayoutParams((creative.width * density).toInt(), (creative.height * density).toInt())
        }
        // Each callback reads listener when it fires, so a session can be attached after
        // construction; events raised before that are dropped.
        adWebView.clickListener = { url -> listener?.onEvent(ClickEvent(url)) }
        adWebView.closeListener = { listener?.onEvent(CloseEvent) }
        adWebView.impressionListener = { listener?.onEvent(TrackingEvent(TrackingEventType.IMPRESSION)) }
        addView(adWebView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The markup loads last, after the callbacks are in place, so none of the web view's
        // events can be missed.
        adWebView.loadAdMarkup(creative.html)
    }

    override fun start() {}

    override fun pause() {}

    override fun resume() {}

    /**
     * Only the web view is destroyed; this frame stays in its parent and keeps its listener.
     */
    override fun destroy() {
        adWebView.destroy()
    }
}
