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
        calculator.updatePositions(webView, webView.mraidState.placement)
        controller.webView.notifyStateChange(ViewState.EXPANDED)
        controller.postSizeUpdate()
        controller.webView.mraidState.viewState = ViewState.EXPANDED
        controller.webView.invokeCallback("mraid.onReadyExpanded();")
    }
}
