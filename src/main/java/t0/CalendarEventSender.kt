/*
 * Turns MRAID calendar JSON into an ACTION_INSERT calendar intent: description becomes the title,
 * summary the description, location the location, and start and end become begin and end times.
 * NEW_TASK lets the intent start as a new task, and the host's activity starts it.
 */
package t0

import activity.ActivityHost
import activity.ActivityHostImpl
import android.content.Intent
import android.provider.CalendarContract
import app.log.Logger
import org.json.JSONObject

/** Hands an MRAID createCalendarEvent (W3C calendar JSON) to the calendar app. */
class CalendarEventSender(private val host: ActivityHost) {
    fun send(eventData: String) {
        // Malformed JSON, a host that is not an ActivityHostImpl, or a missing calendar app is
        // logged together with the raw data instead of being thrown.
        runCatching {
            val json = JSONObject(eventData)
            val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, json.optString("description"))
                .putExtra(CalendarContract.Events.DESCRIPTION, json.optString("summary"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, json.optString("location"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A missing start or end yields an empty string, which parses to null, so no time
            // extra is added.
            parseTime(json.optString("start"))?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
            parseTime(json.optString("end"))?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
            (host as ActivityHostImpl).activity.startActivity(intent)
        }.onFailure { Logger.error(it) { "createCalendarEvent failed: $eventData" } }
    }

    /**
     * A purely numeric string is taken as epoch milliseconds as is; otherwise it is parsed as an
     * ISO offset date-time, and anything else gives null.
     */
    private fun parseTime(value: String): Long? =
        value.toLongOrNull() ?: runCatching { java.time.OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
}
