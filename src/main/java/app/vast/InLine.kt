package app.vast

/**
 * A VAST node representing an InLine node containing an ad/video url.
 */
internal data class InLine(val vast: ParsedVast) : VastAd
