/*
 * Keeps the two causes of a pause apart, so code can tell which one stopped the video.
 */
package ad.video.view

/** Playback state of a video ad view; PAUSED_AUTO is a pause by the viewability handler. */
enum class PlaybackState {
    IDLE,
    PLAYING,
    PAUSED_AUTO,
    PAUSED_BY_USER,
    COMPLETE,
}
