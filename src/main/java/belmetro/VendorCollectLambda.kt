/*
 * Works like the provider collector but for the hub's vendor snapshot. Distinct mapped consent
 * values go to VendorUpdateLambda, and a newer value cancels any update still in progress.
 */
package belmetro

import consent.ConsentRepository
import consent.VendorFlowMapper
import consent.VendorUpdateLambda
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class VendorCollectLambda(private val coordinator: SyncCoordinator) {
    suspend operator fun invoke() {
        val holder = coordinator.hub.value.vendorSnapshot.value
        VendorFlowMapper((holder.consentRepository as ConsentRepository).consentFlow)
            .distinctUntilChanged()
            .collectLatest { VendorUpdateLambda(holder)(it) }
    }
}
