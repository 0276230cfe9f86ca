/*
 * Holds a bridge and a URL so that a suspend run() passes the URL to the bridge's handleMimeType.
 */
package ad.mraid

class ControllerLoadLambda(
    private val controller: MraidBridge,
    private val url: String,
) {

    suspend fun run() {
        controller.handleMimeType(url)
    }
}
