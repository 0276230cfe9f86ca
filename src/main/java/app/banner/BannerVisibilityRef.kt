/*
 * Exposes the banner's refresh-visibility check as a Boolean-returning function.
 */
package app.banner

import com.evvirex.sdk.adunit.banner.BannerAdUnit

private class BannerVisibilityRef(private val adUnit: BannerAdUnit) : () -> Boolean {
    override fun invoke(): Boolean = adUnit.isVisibleForRefresh()
}
