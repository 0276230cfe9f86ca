/*
 * Gives ad code a single context to start activities from; ActivityHostImpl exposes the context it
 * was built with under the name activity.
 */
package activity

import android.content.Context

/** Starts the activities an ad opens (deep links, the browser) from the application context. */
interface ActivityHost

class ActivityHostImpl(@JvmField val context: Context) : ActivityHost {
    /** Activities are started from the application context, so intents carry FLAG_ACTIVITY_NEW_TASK. */
    val activity: Context get() = context
}
