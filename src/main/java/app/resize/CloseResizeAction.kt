/*
 * Closes the controller's resize container through its close handler, then clears both references
 * so repeated calls do nothing.
 */
package app.resize

class CloseResizeAction(
    private val controller: ResizeController
) : () -> Unit {
    override fun invoke() {
        val container = controller.resizeContainer ?: return
        val parent = controller.parentGroup ?: return

        controller.closeHandler.close(container, parent)
        controller.resizeContainer = null
        controller.parentGroup = null
    }
}
