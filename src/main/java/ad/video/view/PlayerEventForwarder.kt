package ad.video.view

import com.evvirex.sdk.internal.rendering.video.player.VideoPlaybackEvent

/**
 * Passes every playback event unchanged to the renderer's onPlayerEvent.
 */
private class PlayerEventForwarder(private val renderer: AbstractVideoAdView) : (VideoPlaybackEvent) -> Unit {
    override fun invoke(event: VideoPlaybackEvent) {
        renderer.onPlayerEvent(event)
    }
}
