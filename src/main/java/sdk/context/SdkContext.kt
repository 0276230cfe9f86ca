package sdk.context

import app.config.Configuration
import app.consent.UserIdStore
import app.device.DeviceInfo

/**
 * What the targeting of a request needs from the config, the device and the stored user id.
 */
class SdkContext(
    val config: Configuration,
    val deviceInformation: DeviceInfo,
    val mmidProvider: UserIdStore,
)
