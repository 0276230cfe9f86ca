/*
 * Runs one banner load, then schedules the next refresh.
 */
package app.banner

import android.app.Activity
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import kotlinx.coroutines.isActive

private class BannerLoadJob(
    private val adUnit: BannerAdUnit,
    private val params: BannerAdUnitParams,
    private val activity: Activity,
) {

    suspend fun run() {
        // The finally block re-arms the refresh even when executeLoad throws, so one failed load
        // does not end the refresh cycle.
        try {
            adUnit.executeLoad(params = params, activity = activity)
        } finally {
            // Re-arm the refresh only while the unit's scope is still alive.
            if (adUnit.scope.isActive) adUnit.scheduleRefresh()
        }
    }
}
