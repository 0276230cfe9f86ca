/*
 * Passes each player event straight to the renderer's onPlayerEvent, acting as a function object.
 */
package ad.video.view

import app.player.PlayerEvent

class PlayerEventForwarder(private val renderer: AbstractVideoAdView) : (PlayerEvent) -> Unit {
    override fun invoke(event: PlayerEvent) {
        renderer.onPlayerEvent(event)
    }
}
