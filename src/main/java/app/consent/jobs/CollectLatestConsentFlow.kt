package app.consent.jobs

import app.consent.AdIdInfo
import app.consent.ConsentHandler
import app.consent.ConsentStore
import app.consent2.BooleanMappedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SdkInitializer.CollectLatestConsentFlow() {
    val state = storageLazy.value as AppComponent
    val adIdStore = state.consentHelper.value as AdIdInfo
    val consentFlow = (adIdStore.consentSource as ConsentStore).state
    // collectLatest cancels a running handler when a newer distinct value arrives, so only the
    // latest change finishes.
    BooleanMappedFlow(consentFlow).distinctUntilChanged().collectLatest(ConsentHandler(adIdStore))
}
