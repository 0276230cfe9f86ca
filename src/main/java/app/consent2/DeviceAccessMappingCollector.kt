/*
 * Sits between the StateFlow subscription of DeviceAccessFlow and the real collector, calling
 * allowsDeviceAccess on each state and emitting the result in the same coroutine.
 */
package app.consent2

import app.consent.model.ConsentState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps each ConsentState to whether it allows device access
 */
class DeviceAccessMappingCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<ConsentState> {
    /**
     * Every state is forwarded with no de-duplication; downstream sees each emission.
     */
    override suspend fun emit(value: ConsentState) {
        downstream.emit(value.allowsDeviceAccess())
    }
}
