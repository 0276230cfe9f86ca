package ad.video.view

import com.evvirex.sdk.internal.rendering.video.player.VideoPlaybackEvent

/**
 * Forwards each playback event to the renderer's onPlayerEvent.
 */
private class PlayerEventReference(private val renderer: AbstractVideoAdView): (VideoPlaybackEvent) -> Unit {
    override fun invoke(event: VideoPlaybackEvent) {
        renderer.onPlayerEvent(event)
    }
}
