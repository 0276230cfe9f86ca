/*
 * Schedules checkVisibility on the main looper every 200 ms from start until stop. Each check
 * compares the new exposure with the last one and decides whether to call onVisibilityChanged.
 */
package app.visibility

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Checks the view's exposure on the main thread while started. Each observer's event is reported
 * once, the first time the view is visible. With [reportChanges] every change of exposure is
 * reported too; otherwise only results that fire an impression are.
 */
class ImpressionTracker(
    private val view: View,
    observers: Set<ImpressionObserver>,
    private val reportChanges: Boolean,
) {
    internal val visibilityTracker = VisibilityTracker()
    internal var onVisibilityChanged: (VisibilityTrackerResult) -> Unit = { }

    /**
     * A copy that the first visible check empties, so later checks fire nothing for the life of
     * this tracker.
     */
    private val pending = observers.toMutableSet()
    private var lastExposure: ViewExposure? = null
    private val handler = Handler(Looper.getMainLooper())
    private val check = object : Runnable {
        override fun run() {
            checkVisibility()
            // The runnable reposts itself, so only removeCallbacks, as in stop, ends the chain.
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        // Clearing first keeps a single chain, so calling start twice still gives one check per
        // 200 ms.
        handler.removeCallbacks(check)
        handler.post(check)
    }

    fun stop() {
        handler.removeCallbacks(check)
    }

    internal fun checkVisibility() {
        val exposure = visibilityTracker.computeExposure(view)
        // Any exposure above zero counts as visible, such as 1% of the view on screen.
        val isVisible = exposure.exposurePercentage > 0f
        val fire = isVisible && pending.isNotEmpty()
        if (fire) pending.clear()
        // The first check always counts as changed, since lastExposure starts null.
        val changed = exposure != lastExposure
        lastExposure = exposure
        if (fire || (reportChanges && changed)) {
            onVisibilityChanged(VisibilityTrackerResult(exposure, isVisible, fire))
        }
    }

    private companion object {
        const val INTERVAL_MS = 200L
    }
}
