package app.consent2

import app.consent.model.ConsentState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps ConsentState to Boolean
 */
class BooleanMappingCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<ConsentState> {
    /**
     * Every state is forwarded with no de-duplication; downstream sees each emission.
     */
    override suspend fun emit(value: ConsentState) {
        downstream.emit(value.allowsDeviceAccess())
    }
}
