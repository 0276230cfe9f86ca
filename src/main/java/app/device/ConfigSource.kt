package app.device

/** Display and device data of ad requests and MRAID; [DeviceInfo] is the one implementation. */
interface ConfigSource
