package app.ad.model

/**
 * An HTML creative.
 *
 * Backs both banner ads and the end card that follows a [VideoCreative]
 * within a [VideoWithEndCardAd]. It carries no impression URLs of its own.
 *
 * @property html The HTML ad markup.
 * @property width Creative width.
 * @property height Creative height.
 * @property clickUrl Click-through URL, if any.
 * @property isRewarded True when this creative is part of a rewarded ad.
 */
public data class HtmlCreative(
    val html: String,
    @JvmField val width: Int,
    @JvmField val height: Int,
    override val clickUrl: String?,
    val isRewarded: Boolean
) : Creative() {
    /**
     * Always empty. An end card's impression pixels travel in VideoWithEndCard.endCardTrackingUrls
     * instead.
     */
    override val impressionUrls: List<String> = listOf()
}
