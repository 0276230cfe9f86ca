package app.vast

// Companion Ad Data Class
data class ParsedCompanion(
    val html: String,
    val width: Int,
    val height: Int,
    val clickUrl: String?,
    val trackingUrls: LinkedHashMap<String, List<String>>
)
