/*
 * Every creative subtype must supply its click and impression URLs.
 */
package app.ad.model

/** A creative: an [HtmlCreative] or a [VideoCreative]. */
public sealed class Creative {
    public abstract val clickUrl: String?
    public abstract val impressionUrls: List<String>
}
