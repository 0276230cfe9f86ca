/*
 * Ad dimensions stored as a width and height pair, with common presets such as BANNER at 320 by 50
 * and LEADERBOARD at 728 by 90.
 */
package com.evvirex.sdk.adunit.params

import org.json.JSONArray

data class AdSize(
    val width: Int,
    val height: Int,
) {
    @SuppressWarnings("TooManyFunctions")
    companion object {
        val BANNER =
            AdSize(
                width = 320,
                height = 50,
            )

        val LARGER_BANNER =
            AdSize(
                width = 320,
                height = 100,
            )

        val MEDIUM_RECTANGLE =
            AdSize(
                width = 300,
                height = 250,
            )

        val FULL_BANNER =
            AdSize(
                width = 468,
                height = 60,
            )

        val LEADERBOARD =
            AdSize(
                width = 728,
                height = 90,
            )
    }

    /**
     * Puts width first, then height, so MEDIUM_RECTANGLE becomes [300,250].
     */
    internal fun toJsonArray(): JSONArray =
        JSONArray().apply {
            put(width)
            put(height)
        }
}
