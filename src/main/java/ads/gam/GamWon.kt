package ads.gam

/** GAM won the race (no app event or app event arrived after timeout) */
data class GamWon<out T>(val gamObject: T) : GamResult<T>()
