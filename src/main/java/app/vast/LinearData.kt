package app.vast

import app.ad.model.TrackingEvent

/**
 * Holds data parsed from the <Linear> section of VAST.
 */
internal data class LinearData(
    val mediaUrl: String,
    val durationMs: Long,
    val skipOffsetMs: Long,
    val clickUrl: String?,
    val trackingUrls: LinkedHashMap<TrackingEvent, MutableList<String>>
)
