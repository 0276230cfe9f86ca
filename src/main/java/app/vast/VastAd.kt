package app.vast

/** A parsed VAST Ad: an [InLine] or a [Wrapper]. */
internal sealed interface VastAd
