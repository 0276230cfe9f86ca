/*
 * Ties a coroutine scope's lifetime to an activity's lifecycle.
 */
package ad.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.log.CoroutineScopeCanceller
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A supervised scope named [name], on the main thread (or a background one when [viewBackground]),
 * cancelled when the activity [context] is destroyed.
 */
fun contextualCoroutineScope(context: Context, name: String, viewBackground: Boolean): CoroutineScope {
    val dispatcher = if (viewBackground) Dispatchers.Default else Dispatchers.Main
    // SupervisorJob keeps one failed child from cancelling the others. The cast throws
    // ClassCastException if context is not a LifecycleOwner, such as an application context.
    return CoroutineScope(dispatcher + SupervisorJob() + CoroutineName(name)).apply {
        (context as LifecycleOwner).lifecycle.addObserver(CoroutineScopeCanceller(this))
    }
}
