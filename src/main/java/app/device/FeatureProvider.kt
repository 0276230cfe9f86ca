package app.device

/** Device features for MRAID; [DeviceCapabilities] is the one implementation. */
interface FeatureProvider
