package app.player

/** A playback event of [VideoPlayerView], translated by the video view into tracking events. */
sealed interface LoadResult

object StartEvent : LoadResult

/** The first frame is ready: the creative is in view. */
object CreativeViewEvent : LoadResult

object FirstQuartileEvent : LoadResult

object CompleteEvent : LoadResult

object PauseEvent : LoadResult

object ResumeEvent : LoadResult
