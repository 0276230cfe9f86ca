package app.vast

import app.ad.model.TrackingEvent

/**
 * A VAST node representing a Wrapper node from a VAST response that has not
 * been fully resolved, and that contains only tracking URIs and a reference to
 * another VAST tag to parse for a PlaybackUrl.
 */
internal data class Wrapper(
    val vastTagUri: String,
    val impressionUrls: List<String>,
    val trackingUrls: LinkedHashMap<TrackingEvent, MutableList<String>>
) : VastAd
