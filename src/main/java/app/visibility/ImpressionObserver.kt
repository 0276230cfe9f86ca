package app.visibility

/** One event an [ImpressionTracker] reports once, the first time its view is seen. */
data class ImpressionObserver(val event: TrackingEvent = TrackingEvent.IMPRESSION)
