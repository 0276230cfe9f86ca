package app.consent.jobs

import app.consent.ConsentStore
import app.consent2.BooleanMappedFlow
import app.consent2.ConsentState
import app.consent2.DeviceAccessCollector
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SdkInitializer.CollectConsentFlow() {
    val state = pixelSenderLazy.value as ConsentState
    val consentFlow = (state.storage as ConsentStore).state
    // Only changes in the mapped boolean reach the collector; refreshes that give an equal value
    // are dropped.
    BooleanMappedFlow(consentFlow).distinctUntilChanged().collect(DeviceAccessCollector(state))
}
