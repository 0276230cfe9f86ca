package app.ad.model

/** A resolved ad: a [SingleAd] or a [VideoWithEndCardAd]. */
public sealed class Ad {
    /** The ad's video creative, or null when it has none. */
    public fun videoCreative(): VideoCreative? = when (this) {
        is SingleAd -> creative as? VideoCreative
        is VideoWithEndCardAd -> video
    }
}
