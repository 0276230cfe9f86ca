package t0

import activity.ActivityHost
import activity.ActivityHostImpl
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.log.Logger
import app.device.FeatureProvider

/** Plays a video the creative asks for (MRAID playVideo) in the device's video player. */
class VideoPlayerLauncher(
    private val host: ActivityHost,
    private val densityProvider: FeatureProvider,
    private val activityFinder: () -> Activity?,
    private val onClick: (String) -> Unit,
) {
    suspend fun play(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
        try {
            val activity = activityFinder()
            // Without an activity, starting from a plain context needs FLAG_ACTIVITY_NEW_TASK,
            // which is why only that branch adds it.
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                (host as ActivityHostImpl).context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            // onClick runs only after startActivity returns, so ActivityNotFoundException skips
            // the click report.
            onClick(url)
        } catch (e: ActivityNotFoundException) {
            Logger.error(e) { "No video player for $url" }
        }
    }
}
