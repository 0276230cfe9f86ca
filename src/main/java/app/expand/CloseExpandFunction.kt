/*
 * Dismisses the controller's current dialog when invoked. It does nothing if no dialog is set.
 */
package app.expand

internal class CloseExpandFunction(
    private val controller: ExpandDialogController,
) : () -> Unit {
    override fun invoke() {
        controller.dialog?.dismiss()
    }
}
