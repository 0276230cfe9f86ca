/*
 * The view and its host are passed as weak references, so a controller never keeps either one
 * alive; callers must handle a null controller.
 */
package ad.mraid

import kotlinx.coroutines.CoroutineScope
import webview.AdWebView
import java.lang.ref.WeakReference

/** Makes the controller of a new [AdWebView]; null when the view is not in an Activity. */
fun interface MraidControllerFactory {
    fun create(
        viewRef: WeakReference<AdWebView>,
        hostRef: WeakReference<AdHost>,
        isInterstitial: Boolean,
        scope: CoroutineScope,
    ): MraidController?
}
