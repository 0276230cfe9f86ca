package app.consent2

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that hands each device-access value to the consent state
 */
internal class DeviceAccessCollector(
    private val consentState: ConsentState
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        consentState.onDeviceAccessChanged(value)
    }
}
