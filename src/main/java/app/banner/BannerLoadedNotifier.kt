/*
 * Installs the loaded session on the banner unit before notifying its listener, and skips the
 * notice when no listener is set.
 */
package app.banner

import app.ads.session.ContainerRewardHost
import com.evvirex.sdk.adunit.banner.BannerAdUnit

private class BannerLoadedNotifier(private val adUnit: BannerAdUnit, private val session: ContainerRewardHost) {

    suspend fun run() {
        adUnit.replaceSession(session)
        adUnit.listener?.onAdLoaded()
    }
}
