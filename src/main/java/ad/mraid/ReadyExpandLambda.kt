package ad.mraid

import kotlinx.coroutines.CoroutineScope
import app.mraid.ViewState

class ReadyExpandLambda(
    private val controller: MraidBridge,
) {

    suspend fun run(scope: CoroutineScope) {
        val calculator = controller.positionCalculator
        val webView = controller.webView
        // Positions are recalculated first so that the state change and the size update that
        // follow see the current placement.
        calculator.updateBounds(webView, webView.properties.defaultRect)
        controller.webView.setState(ViewState.EXPANDED)
        controller.postSizeUpdate()
        controller.webView.properties.state = ViewState.EXPANDED
        controller.webView.execute("mraid.onReadyExpanded();")
    }
}
