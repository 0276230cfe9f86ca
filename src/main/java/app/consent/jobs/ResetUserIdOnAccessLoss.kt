/*
 * Forwards each device access change, taken from the resetter's own consent store, to the
 * resetter, and suspends until the calling coroutine is cancelled.
 */
package app.consent.jobs

import app.consent2.DeviceAccessFlow
import app.consent2.DeviceAccessCollector
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SdkComponent.resetUserIdOnAccessLoss() {
    val resetter = userIdResetterLazy.value
    val consentFlow = resetter.consentStore.state
    // Only changes in the mapped boolean reach the collector; refreshes that give an equal value
    // are dropped.
    DeviceAccessFlow(consentFlow).distinctUntilChanged().collect(DeviceAccessCollector(resetter))
}
