package app.vast

/**
 * durationMs and skipOffsetMs are in milliseconds, and companion may be null.
 */
data class ParsedVast(
    val mediaUrl: String,
    val durationMs: Long,
    val skipOffsetMs: Long,
    val clickUrl: String?,
    val impressionUrls: List<String>,
    val trackingUrls: Map<String, List<String>>,
    val companion: ParsedCompanion?,
    val verifications: List<String>
)
