/*
 * Implements Flow directly. Each collect opens its own subscription to the StateFlow, receives the
 * current state first, and wraps the collector in DeviceAccessMappingCollector to do the mapping.
 */
package app.consent2

import app.consent.model.ConsentState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * Wrapper flow that maps each ConsentState to whether it allows device access
 */
class DeviceAccessFlow(
    private val source: StateFlow<ConsentState>
) : Flow<Boolean> {
    /**
     * A StateFlow never completes, so this returns only when the collecting coroutine is
     * cancelled.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(DeviceAccessMappingCollector(collector))
    }
}
