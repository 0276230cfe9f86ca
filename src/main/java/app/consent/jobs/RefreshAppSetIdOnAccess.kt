/*
 * Rereads the app set id each time consent state turns device access on, and suspends for as long
 * as the caller's coroutine runs.
 */
package app.consent.jobs

import app.consent.AppSetIdRefresher
import app.consent.ConsentStore
import app.consent2.DeviceAccessFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SdkComponent.refreshAppSetIdOnAccess() {
    val appSetInfo = appComponentLazy.value.appSetInfo.value
    // Throws ClassCastException unless the consent source is a ConsentStore.
    val consentFlow = (appSetInfo.consentSource as ConsentStore).state
    // collectLatest cancels a running handler when a newer distinct value arrives, so only the
    // latest change finishes.
    DeviceAccessFlow(consentFlow).distinctUntilChanged().collectLatest(AppSetIdRefresher(appSetInfo))
}
