/*
 * Being a fun interface, it can be supplied as a Kotlin lambda.
 */
package webview

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/** Makes an [AdWebView] of the creative's size. */
fun interface AdWebViewFactory {
    fun create(activity: Activity, isInterstitial: Boolean, width: Int, height: Int, scope: CoroutineScope): AdWebView
}
