package app.dispatch

/**
 * Result of resolving a URL. [url] is the location reached after following
 * redirects; [contentType] is the Content-Type header reported along the way.
 */
internal data class ResolvedUrl(
    val url: String,
    val contentType: String?,
)
