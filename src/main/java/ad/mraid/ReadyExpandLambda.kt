/*
 * Finishes an expand once the content is ready: it recomputes the position from the default rect,
 * marks the view EXPANDED, posts a size update and then calls mraid.onReadyExpanded.
 */
package ad.mraid

import kotlinx.coroutines.CoroutineScope
import app.mraid.ViewState

class ReadyExpandLambda(
    private val bridge: MraidBridge,
) {

    suspend fun run(scope: CoroutineScope) {
        val calculator = bridge.positionCalculator
        val webView = bridge.webView
        calculator.updateBounds(webView, webView.properties.defaultRect)
        bridge.webView.setState(ViewState.EXPANDED)
        bridge.postSizeUpdate()
        bridge.webView.properties.state = ViewState.EXPANDED
        bridge.webView.execute("mraid.onReadyExpanded();")
    }
}
