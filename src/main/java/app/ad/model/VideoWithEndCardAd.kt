package app.ad.model

/**
 * An ad that plays a [VideoCreative] followed by an HTML end card.
 *
 * Tracking URLs for the end card are supplied separately via [endCardTrackingUrls].
 *
 * @property video The video creative to play first.
 * @property endCard The HTML end card shown after the video.
 * @property endCardTrackingUrls Map of [TrackingEvent] to pixel URLs for the end card.
 *   [CreativeResolver] maps [TrackingEvent.CREATIVE_VIEW] to [TrackingEvent.IMPRESSION]
 *   and [TrackingEvent.CLICK] to [TrackingEvent.CLICK].
 */
public data class VideoWithEndCardAd(
    @JvmField val video: VideoCreative,
    @JvmField val endCard: HtmlCreative,
    val endCardTrackingUrls: Map<TrackingEvent, List<String>>
) : Ad()
