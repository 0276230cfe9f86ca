/*
 * Function object that hands each player event to owner's onPlayerEvent, with owner exposed as a
 * public JVM field.
 */
package ad.video.view

import app.player.PlayerEvent

class PlayerEventReference(@JvmField val owner: AbstractVideoAdView): (PlayerEvent) -> Unit {
    override fun invoke(event: PlayerEvent) {
        owner.onPlayerEvent(event)
    }
}
