package app.vast

/**
 * A VAST node representing a Wrapper node from a VAST response that has not
 * been fully resolved, and that contains only tracking URIs and a reference to
 * another VAST tag to parse for a PlaybackUrl.
 */
internal data class Wrapper(
    val vastTagUri: String,
    val impressionUrls: ArrayList<String>,
    val trackingUrls: LinkedHashMap<String, MutableList<String>>
) : VastAd
