package app.player

/**
 * Failure case of LoadResult; it keeps only a message string, with no exception or cause.
 */
public data class LoadError(val message: String) : LoadResult
