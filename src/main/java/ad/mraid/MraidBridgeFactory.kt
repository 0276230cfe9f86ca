/*
 * Builds one MraidBridge per AdWebView, passing the interstitial flag and the scope through to it.
 */
package ad.mraid

import kotlinx.coroutines.CoroutineScope
import webview.AdWebView

/** Makes the MRAID bridge of a new [AdWebView]. */
fun interface MraidBridgeFactory {
    fun create(adView: AdWebView, isInterstitial: Boolean, scope: CoroutineScope): MraidBridge
}
