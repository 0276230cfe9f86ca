/*
 * Apart from NONE, TOP and BOTTOM are the only screen edges a banner can be placed at.
 */
package com.evvirex.sdk.adunit.params

/**
 * Where a banner sits on screen; NONE leaves the position out of the ad unit code.
 */
enum class AdPosition {
    NONE,
    TOP,
    BOTTOM,
}
