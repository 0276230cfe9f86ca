/*
 * Closed hierarchy of ad unit kinds. Each kind's string form, used in ad unit codes and paths, is
 * its lowercase class simple name, so Interstitial becomes interstitial.
 */
package com.evvirex.sdk.adunit.params

import java.util.Locale

sealed class AdUnitType {
    sealed class BannerType : AdUnitType() {
        class Adhesion : BannerType()

        class Content : BannerType()

        class Feed : BannerType()

        class Leaderboard : BannerType()

        /**
         * Custom uses its given name exactly as passed, without lowercasing.
         */
        class Custom(val name: String) : BannerType() {
            override fun toString(): String = name
        }
    }

    class Interstitial : AdUnitType()

    class Rewarded : AdUnitType()

    override fun toString(): String = javaClass.simpleName.lowercase(Locale.ROOT)
}
