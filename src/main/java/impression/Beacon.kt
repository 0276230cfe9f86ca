/*
 * Each label equals its constant's name, so pt carries exactly PREBID, ADX or UNFILLED.
 */
package impression

/**
 * The impression beacon kinds; label is sent as the beacon's pt parameter.
 */
enum class Beacon(val label: String) {
    PREBID("PREBID"),
    ADX("ADX"),
    UNFILLED("UNFILLED"),
}
