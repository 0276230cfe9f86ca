package app.config

// GAM settings from the config's gam object
data class GamConfig(
  val gamPath: String,
  val appId: String
)
