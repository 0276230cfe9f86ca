/*
 * Saves a picture for MRAID storePicture by queueing a download of the URL into the public
 * Pictures directory, with a notification that stays visible once the download completes. Any
 * failure, including a host that is not an ActivityHostImpl or a request DownloadManager rejects,
 * is logged with the URL.
 */
package t0

import activity.ActivityHost
import activity.ActivityHostImpl
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import app.log.Logger

/** Stores a picture (MRAID storePicture) in the device's Pictures folder. */
class PictureSaver(private val host: ActivityHost) {
    fun save(url: String) {
        runCatching {
            val context = (host as ActivityHostImpl).context
            val uri = Uri.parse(url)
            // The file is named after the URL's last path segment, or "picture" when the URL has
            // no path.
            val request = DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.lastPathSegment ?: "picture")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }.onFailure { Logger.error(it) { "storePicture failed: $url" } }
    }
}
