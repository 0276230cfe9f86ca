package ad.video.view

import app.player.LoadResult

/**
 * Passes every playback event unchanged to the renderer's onPlayerEvent.
 */
class PlayerEventForwarder(private val renderer: AbstractVideoAdView) : (LoadResult) -> Unit {
    override fun invoke(event: LoadResult) {
        renderer.onPlayerEvent(event)
    }
}
