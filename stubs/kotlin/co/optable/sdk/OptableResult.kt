// Stand-in for the Optable SDK (co.optable.sdk): a plain implementation that runs the SDK's
// targeting code under Robolectric. Not the vendor's code.
package co.optable.sdk

/**
 * Outcome of an [OptableSDK] call. Not generic: the SDK's callers use it raw and match
 * exhaustively on [Success] and [Error].
 */
sealed class OptableResult {
    /** [data] is `Unit` for identify and an [OptableTargeting] for targeting. */
    data class Success(val data: Any?) : OptableResult()

    data class Error(val message: String) : OptableResult()
}

/** Receives the outcome of an [OptableSDK] call, exactly once. */
fun interface OptableResultListener {
    fun onComplete(result: OptableResult)
}
