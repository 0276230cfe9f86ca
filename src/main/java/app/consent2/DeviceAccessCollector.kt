/*
 * Passes each Boolean straight to onDeviceAccessChanged, one at a time and in emission order.
 */
package app.consent2

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that hands each device-access value to the user id resetter
 */
internal class DeviceAccessCollector(
    private val userIdResetter: UserIdResetter
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        userIdResetter.onDeviceAccessChanged(value)
    }
}
