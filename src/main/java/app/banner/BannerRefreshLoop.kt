/*
 * Waits the unit's refresh interval, given in seconds (30 means 30000 ms), then refreshes the
 * banner once.
 */
package app.banner

import com.evvirex.sdk.adunit.banner.BannerAdUnit
import kotlinx.coroutines.delay

private class BannerRefreshLoop(private val adUnit: BannerAdUnit) {

    suspend fun run() {
        delay(adUnit.autoRefreshInterval * 1000L)
        adUnit.performRefresh()
    }
}
