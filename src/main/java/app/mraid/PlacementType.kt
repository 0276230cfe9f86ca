/*
 * value is the lowercase form, e.g. INTERSTITIAL gives interstitial.
 */
package app.mraid

/** MRAID placement type; [value] is what mraid.getPlacementType() returns. */
enum class PlacementType(val value: String) {
    INLINE("inline"),
    INTERSTITIAL("interstitial"),
}
