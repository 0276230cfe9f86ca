package ad.video.view

import app.player.LoadResult

/**
 * Forwards each playback event to the renderer's onPlayerEvent.
 */
class PlayerEventReference(@JvmField val owner: AbstractVideoAdView): (LoadResult) -> Unit {
    override fun invoke(event: LoadResult) {
        owner.onPlayerEvent(event)
    }
}
