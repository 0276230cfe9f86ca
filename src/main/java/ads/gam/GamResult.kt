package ads.gam

/** Outcome of a GAM load racing the MVSDK app event */
sealed class GamResult<out T>
