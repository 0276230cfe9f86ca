/*
 * Called with each playback position in milliseconds, and turns it into quartile events, the end
 * of playback and the progress bar. The tracker's sent flags make each quartile fire only once,
 * even as positions keep arriving.
 */
package ad.video.view

import app.player.FirstQuartileEvent
import app.player.MidpointEvent
import app.player.CompleteEvent
import app.player.ThirdQuartileEvent

internal class PositionUpdateHandler(private val renderer: AbstractVideoAdView): (Long) -> Unit {
    override fun invoke(position: Long) {
        val duration = renderer.creative.durationMs

        // Guards the divisions below against a zero duration.
        if (duration <= 0) return run {}

        val quartileTracker = renderer.quartileTracker
        // Percentage of the video played so far; each quartile event fires only once
        val progress = position * 100 / duration

        // Integer division rounds down: 29999 ms of 120000 gives 24, so the first quartile waits
        // until 30000 ms. A jump past several thresholds fires each missed quartile, in order,
        // within one call.
        if (!quartileTracker.firstQuartileSent && progress >= 25) {
            quartileTracker.firstQuartileSent = true
            quartileTracker.event(FirstQuartileEvent)
        }

        if (!quartileTracker.midpointSent && progress >= 50) {
            quartileTracker.midpointSent = true
            quartileTracker.event(MidpointEvent)
        }

        if (!quartileTracker.thirdQuartileSent && progress >= 75) {
            quartileTracker.thirdQuartileSent = true
            quartileTracker.event(ThirdQuartileEvent)
        }

        // Stops playback and emits the end event on every update at or past the duration.
        if (position >= renderer.creative.durationMs) {
            // Does nothing when no player exists, and the end event below is still sent. That
            // CompleteEvent is the one imported from app.player, not ad.core's.
            renderer.player.player?.stop()

            renderer.player.events(CompleteEvent)
        }

        // Scaled to 0–1000, e.g. 60000 of 120000 = 500. Clamped because the position can pass the
        // duration.
        renderer.binding?.progressBar?.progress = (position * 1000 / duration).toInt().coerceIn(0, 1000)
    }
}
