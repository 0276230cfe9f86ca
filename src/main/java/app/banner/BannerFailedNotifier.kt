/*
 * Forwards a banner load failure to the unit's listener, and does nothing when no listener is set.
 */
package app.banner

import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.error.AdError

private class BannerFailedNotifier(private val adUnit: BannerAdUnit, private val error: AdError) {

    suspend fun run() {
        adUnit.listener?.onAdFailed(error)
    }
}
