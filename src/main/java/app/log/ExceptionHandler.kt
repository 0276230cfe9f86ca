/*
 * Reports an uncaught coroutine failure to a callback as an AdError. The one-argument constructor
 * registers it under CoroutineExceptionHandler.Key, the key coroutines consult for uncaught
 * exceptions.
 */
package app.log

import com.evvirex.sdk.error.AdError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Hands an uncaught failure of an ad load to [onError] as an [AdError].
 */
class ExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val onError: (AdError) -> Unit,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    constructor(onError: (AdError) -> Unit) : this(CoroutineExceptionHandler.Key, onError)

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // An exception with a null message is described by toString, which gives its class name;
        // the exception itself is kept on the AdError.
        onError(AdError(exception.message ?: exception.toString(), exception))
    }
}
