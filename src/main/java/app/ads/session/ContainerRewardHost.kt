package app.ads.session

import android.view.View

import ads.AdEventListener
import ads.LifecycleAware

/** Adds container-specific operations to events host. */
interface ContainerRewardHost : LifecycleAware {
    /**
     * Attaches the listener that receives this host's ad events.
     */
    fun bindListener(listener: AdEventListener)
    /**
     * Exposes the view that contains this host's content.
     */
    val container: View
}
