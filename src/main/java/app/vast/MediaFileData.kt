package app.vast

/**
 * Information about a MediaFile that was found during VAST parsing.
 */
internal data class MediaFileData(
    val type: String,
    val width: Int,
    val height: Int,
    val url: String
)
