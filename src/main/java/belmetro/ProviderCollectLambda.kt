/*
 * Feeds the hub's consent snapshot holder with mapped consent values. Each distinct value runs a
 * fresh SnapshotUpdateLambda, and collectLatest cancels an update still running when a newer value
 * arrives.
 */
package belmetro

import consent.ConsentRepository
import consent.SnapshotFlowMapper
import consent.SnapshotUpdateLambda
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class ProviderCollectLambda(private val coordinator: SyncCoordinator) {
    suspend operator fun invoke() {
        val holder = coordinator.hub.value.consentSnapshot.value
        SnapshotFlowMapper((holder.consentRepository as ConsentRepository).consentFlow)
            .distinctUntilChanged()
            .collectLatest { SnapshotUpdateLambda(holder)(it) }
    }
}
