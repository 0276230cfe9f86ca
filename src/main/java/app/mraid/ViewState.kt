/*
 * Five states in all; value is the lowercase name, e.g. RESIZED gives resized.
 */
package app.mraid

/** MRAID view states; [value] is the name the page sees in mraid.getState(). */
enum class ViewState(val value: String) {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden"),
}
