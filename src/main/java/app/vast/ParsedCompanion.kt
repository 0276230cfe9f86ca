package app.vast

import app.ad.model.TrackingEvent

// Companion Ad Data Class
data class ParsedCompanion(
    val html: String,
    val width: Int,
    val height: Int,
    val clickUrl: String?,
    val trackingUrls: Map<TrackingEvent, List<String>>
)
