package app.ad.model

/**
 * An ad with a single standalone [creative] — either an [HtmlCreative] or a [VideoCreative].
 *
 * @property creative The single creative to render.
 */
public data class SingleAd(@JvmField val creative: Creative) : Ad()
