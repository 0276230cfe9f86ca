/*
 * Collects the holder's wrapped consent flow, with consecutive duplicates dropped, into a
 * ConsentCollector for that same holder, suspending while collection runs.
 */
package belmetro

import consent.ConsentRepository
import kotlinx.coroutines.flow.distinctUntilChanged
import ads.auction.ConsentCollector
import ads.auction.ConsentFlowWrapper

class ConsentCollectLambda(private val coordinator: SyncCoordinator) {
    suspend operator fun invoke() {
        val holder = coordinator.consentHolder.value
        ConsentFlowWrapper((holder.consentRepository as ConsentRepository).consentFlow)
            .distinctUntilChanged()
            .collect(ConsentCollector(holder))
    }
}
