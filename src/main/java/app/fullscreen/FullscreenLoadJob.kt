package app.fullscreen

import android.app.Activity
import com.evvirex.sdk.adunit.fullscreen.FullscreenAdUnitCore
import com.evvirex.sdk.adunit.params.AdUnitParams
import kotlinx.coroutines.withContext

private class FullscreenLoadJob(
    private val core: FullscreenAdUnitCore,
    private val params: AdUnitParams,
    private val activity: Activity,
) {

    suspend fun run() {
        val loaded = core.loadSession(params, activity)
        // The listener is bound before the swap, so the session is wired before it becomes
        // core.session.
        loaded.bindListener(core.createSessionListener())

        // Swap the session on the main dispatcher: destroy the old one, install the new one, notify.
        withContext(core.mainDispatcher) {
            // When no session was loaded yet, nothing is destroyed.
            core.session?.destroy()
            core.session = loaded
            core.onAdLoaded()
        }
    }
}
