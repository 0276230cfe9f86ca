package app.config

// S2S beta configuration
data class S2sBeta(
  val version: String?,
  val trafficPercentage: Double?
)
