/*
 * Returns the player's current playback position each time it is invoked.
 */
package ad.video.view

import app.player.VideoPlayerView

internal class PositionProvider(private val videoPlayer: VideoPlayerView): () -> Long {
    override fun invoke(): Long {
        return videoPlayer.currentPosition
    }
}
