/*
 * Reports the media stream volume to a listener as a percentage whenever an observed setting
 * changes, with callbacks posted on the main looper. Each change reads the STREAM_MUSIC index and
 * maximum; for example, 7 of 15 gives about 46.7. An unreadable volume gives null, and only values
 * that differ from the last one are passed on.
 */
package ad.mraid

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

class VolumeObserver(
    internal val context: Context,
    internal val volumeListener: (percent: Float?) -> Unit
) : ContentObserver(Handler(Looper.getMainLooper())) {

    internal val audioManager = context.getSystemService(AudioManager::class.java)
    internal var started = false
    internal var lastVolume: Float? = null

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val percent = if (index >= 0 && max > 0) {
            (index.toFloat() / max.toFloat()).coerceAtMost(1f) * 100.0f
        } else {
            null
        }
        // Because lastVolume starts as null, a first reading of null is not delivered.
        if (percent != lastVolume) {
            lastVolume = percent
            volumeListener(percent)
        }
    }
}
