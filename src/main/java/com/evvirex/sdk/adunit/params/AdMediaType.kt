/*
 * Renaming a constant changes the request's media-type key and the ad unit code.
 */
package com.evvirex.sdk.adunit.params

/**
 * The kinds of creative an ad unit accepts; the lowercased name is the media-type key of the
 * auction request and part of the ad unit code.
 */
enum class AdMediaType {
    BANNER,
    VIDEO,
    NATIVE,
}
