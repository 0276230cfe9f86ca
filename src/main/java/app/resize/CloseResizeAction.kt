package app.resize

class CloseResizeAction(
    private val receiver: ResizeController
) : () -> Unit {
    /**
     * Does nothing unless both are set; clearing them makes repeat calls no-ops.
     */
    override fun invoke() {
        val container = receiver.resizeContainer ?: return
        val parent = receiver.parentGroup ?: return

        receiver.closeHandler.close(container, parent)
        receiver.resizeContainer = null
        receiver.parentGroup = null
    }
}
