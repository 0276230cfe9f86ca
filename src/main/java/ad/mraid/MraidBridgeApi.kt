/*
 * Each method is what a script call on window.jsBridge reaches. Getters return strings for
 * mraid.js to parse, and inputs arrive as nullable strings because the page can pass anything or
 * nothing.
 */
package ad.mraid

/** The methods window.jsBridge offers to mraid.js. */
interface MraidBridgeApi {
    fun getMaxSize(): String
    fun getScreenSize(): String
    fun getDefaultPosition(): String
    fun getCurrentPosition(): String
    fun getPlacementType(): String
    fun getCurrentAppOrientation(): String
    fun onOrientationPropertiesChanged(properties: String?)
    fun close()
    fun expand()
    fun expand(url: String?)
    fun resize()
    fun unload()
    fun open(url: String?)
    fun playVideo(url: String?)
    fun storePicture(url: String?)
    fun createCalendarEvent(eventJSON: String?)
    fun supports(feature: String?): Boolean
    fun getLocation(): String
    fun javaScriptCallback(hash: String?, method: String?, value: String?)
    /**
     * value arrives as a string from the page, not a Boolean, so the implementation has to
     * interpret it.
     */
    fun shouldUseCustomClose(value: String?)
}
