/*
 * Immutable result of VAST parsing: media URL, millisecond timings, click, impression and tracking
 * URLs, optional companion, verifications.
 */
package app.vast

import app.ad.model.TrackingEvent

data class ParsedVast(
    val mediaUrl: String,
    val durationMs: Long,
    val skipOffsetMs: Long,
    val clickUrl: String?,
    val impressionUrls: List<String>,
    val trackingUrls: Map<TrackingEvent, List<String>>,
    val companion: ParsedCompanion?,
    val verifications: List<VastVerification>
)
