/*
 * Builds small JSON strings by hand for the ad web view: sizes, rectangles, screen orientation and
 * the last known location. Each method concatenates keys and values directly with no escaping
 * step. Every value written is a number, a boolean or one of two fixed words.
 */
package app.mraid2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.context.ContextHolder;
import app.device.DeviceInfo;
import app.geo.LatLng;
import location.LastLocationFinder;

public abstract class ViewJson {

    public static final String sizeJson(int width, int height) {
        return "{\"width\":" + width + ",\"height\":" + height + "}";
    }

    public static final String rectJson(int x, int y, int width, int height) {
        return "{\"x\":" + x +
                ",\"y\":" + y + ",\"width\":" + width + ",\"height\":" + height + "}";
    }

    /**
     * Converts a pixel rect to density-independent units by dividing each field by density and
     * truncating; e.g. left 300 and width 1080 at density 3.0 give x 100 and width 360.
     */
    public static final String rectToJson(Rect rect, float density) {
        return rectJson(
                (int)((float)rect.left / density),
                (int)((float)rect.top / density),
                (int)((float)rect.width() / density),
                (int)((float)rect.height() / density)
        );
    }

    @NotNull
    public static final String orientationJson(
            @NotNull DeviceInfo deviceInfo,
            @Nullable Activity activity
    ) {
        Resources resources = ((ContextHolder) deviceInfo.contextHolder).context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Any orientation other than landscape, including undefined or square, is reported as
        // portrait.
        String orientationStr = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        boolean orientationLocked = false;
        if (activity != null) {
            int orientation = activity.getRequestedOrientation();
            // Locked only for the four fixed orientations; sensor, user or unspecified modes, and
            // a null activity, leave it false.
            orientationLocked = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        return "{\"orientation\":\"" + orientationStr + "\",\"locked\":" + orientationLocked + "}";
    }

    @NotNull
    public static final String locationJson(@NotNull LastLocationFinder finder) {
        // With no fix yet, the result is the bare JSON literal null rather than an object.
        if (finder.lastLocation == null) {
            return "null";
        }
        Location location = finder.lastLocation;
        LatLng latLng = location != null
                ? new LatLng((float) location.getLatitude(), (float) location.getLongitude())
                : null;
        if (latLng == null) {
            return "null";
        }
        Location accuracySource = finder.lastLocation;
        Float accuracyValue = accuracySource != null ? accuracySource.getAccuracy() : null;
        // The float accuracy is truncated to an int; e.g. 12.7 becomes 12.
        int accuracy = accuracyValue != null ? (int) (float) accuracyValue : 0;
        Location fixSource = finder.lastLocation;
        // Age of the last fix in seconds
        Long ageSec = fixSource != null ? (System.currentTimeMillis() - fixSource.getTime()) / 1000L : null;
        // Integer division truncates; e.g. a fix taken 90,500 ms ago gives 90.
        int lastFix = ageSec != null ? (int) (long) ageSec : 0;
        StringBuilder json = new StringBuilder();
        json.append("{\"lat\":");
        json.append(latLng.latitude);
        json.append(",\"lon\":");
        json.append(latLng.longitude);
        json.append(",\"type\":");
        // The type field is the constant 1 for every fix.
        json.append(1);
        json.append(",\"accuracy\":");
        json.append(accuracy);
        json.append(",\"lastFix\":");
        json.append(lastFix);
        json.append('}');
        return json.toString();
    }

}
