/*
 * Base ad unit parameters: a type, a position, a deduplicated set of media types and an optional
 * floor price. The ad unit code and the ad unit path are both built from these.
 */
package com.evvirex.sdk.adunit.params

import java.util.Locale

open class AdUnitParams(
    val adUnitType: AdUnitType,
    val position: AdPosition,
    vararg types: AdMediaType,
) {
    val mediaTypes = setOf(*types)

    var floorPrice: Double? = null

    /**
     * Only the first media type in argument order is used. With position NONE the code is
     * <type>_<media>_app; any other position inserts its lowercase name, giving
     * <type>_<position>_<media>_app.
     */
    internal fun getAdUnitCode(): String {
        val mediaTypeCode = mediaTypes.first().toString().lowercase(Locale.ROOT)

        return when (position) {
            AdPosition.NONE -> {
                "${adUnitType}_${mediaTypeCode}_app"
            }
            else -> {
                val positionCode = position.toString().lowercase(Locale.ROOT)

                "${adUnitType}_${positionCode}_${mediaTypeCode}_app"
            }
        }
    }

    /**
     * Blank segments are dropped, so " a//b/ " gives "/a/b/<type>". A path with no segments
     * returns an empty string.
     */
    internal fun adUnitPath(gamPath: String): String {
        val dfpPathSegments =
            gamPath
                .split("/")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        if (dfpPathSegments.isEmpty()) {
            return ""
        }
        return "/" + (dfpPathSegments + adUnitType.toString()).joinToString("/")
    }
}
