/*
 * Sealed, so a when over PlayerEvent can list every event type without an else branch.
 */
package app.player

/** A playback event of [VideoPlayerView], translated by the video view into tracking events. */
sealed interface PlayerEvent

/**
 * These objects keep default identity equality.
 */
object StartEvent : PlayerEvent

/** The first frame is ready: the creative is in view. */
object CreativeViewEvent : PlayerEvent

object FirstQuartileEvent : PlayerEvent

object CompleteEvent : PlayerEvent

object PauseEvent : PlayerEvent

object ResumeEvent : PlayerEvent
