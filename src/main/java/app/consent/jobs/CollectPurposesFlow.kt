package app.consent.jobs

import app.consent.AppSetInfo
import app.consent.ConsentStore
import app.consent2.BooleanMappedFlow
import app.consent.PurposeHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SdkInitializer.CollectPurposesFlow() {
    val state = storageLazy.value as AppComponent
    val appSetStore = state.remoteConfig.value as AppSetInfo
    val consentFlow = (appSetStore.consentSource as ConsentStore).state
    // collectLatest cancels a running handler when a newer distinct value arrives, so only the
    // latest change finishes.
    BooleanMappedFlow(consentFlow).distinctUntilChanged().collectLatest(PurposeHandler(appSetStore))
}
