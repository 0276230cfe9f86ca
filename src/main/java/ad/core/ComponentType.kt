/*
 * Tags views registered with OMID next to the ad, as FullscreenDialogSession does with each
 * obstruction's purpose.
 */
package ad.core

/** Purpose of a friendly obstruction, mapped by OmidSession to the OM SDK's purposes. */
enum class ComponentType {
    OTHER,
    CLOSE_BUTTON,
    CONTROLS,
}
