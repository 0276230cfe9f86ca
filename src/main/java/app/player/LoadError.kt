package app.player

/**
 * Failure case of PlayerEvent; it keeps only a message string, with no exception or cause.
 */
public data class LoadError(val message: String) : PlayerEvent
