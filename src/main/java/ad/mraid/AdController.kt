/*
 * The native side of MRAID. Commands the creative sends through MraidBridge arrive here as typed
 * calls, with their properties already parsed into ExpandProperties, ResizeProperties or
 * OrientationProperties.
 */
package ad.mraid

import app.expand.ExpandProperties
import app.mraid.OrientationProperties
import app.resize.ResizeProperties

/** Receives the creative's MRAID commands from [MraidBridge]. */
interface AdController {
    fun handleClose()
    fun expandWithUrl(url: String?, props: ExpandProperties)
    fun setOrientationProperties(orientationProperties: OrientationProperties)
    fun resize(props: ResizeProperties): Boolean
    fun close()
    fun updateResizeBounds()
    fun open(url: String)
    fun createCalendarEvent(eventData: String)
    fun playVideo(url: String)
    fun storePicture(url: String)
    fun destroy()
}
