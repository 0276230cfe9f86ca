/*
 * Chooses a best-effort last known location from the GPS and network providers and caches it in
 * lastLocation. Construction reads it once; each refresh overwrites the cached value, which may
 * become null. A missing location permission, a missing LocationManager or a SecurityException all
 * yield null.
 */
package location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.context.ContextHolder
import app.env.AppEnvironment
import app.env.PermissionChecker

class LastLocationFinder(
    val environment: AppEnvironment,
    val permissions: PermissionChecker,
) {
  @JvmField var lastLocation: Location? = null

  /**
   * Reads the location once at construction; later refreshes need refresh.
   */
  init {
    refresh()
  }

  fun refresh() {
    lastLocation = bestEffortLastLocation()
  }

  private fun bestEffortLastLocation(): Location? {
    if (
        !permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            !permissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    ) {
      return null
    }

    // This cast throws ClassCastException if environment is not a ContextHolder.
    val locationManager =
        (environment as ContextHolder).context.getSystemService(Context.LOCATION_SERVICE)
            as? LocationManager
            ?: return null

    return try {
      val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
      val networkLocation =
          locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

      when {
        gpsLocation == null -> networkLocation
        networkLocation == null -> gpsLocation
        else -> {
          // Positive means the network fix is newer; network time 200000 and GPS time 50000 give
          // 150000, above TWO_MINUTES (120000), so network wins.
          val timeDelta = networkLocation.time - gpsLocation.time
          when {
            timeDelta > TWO_MINUTES -> networkLocation
            timeDelta < -TWO_MINUTES -> gpsLocation
            else -> {
              // A smaller accuracy value is more precise; truncation toward zero turns a
              // difference of -0.5 into 0.
              val accuracyDelta = (networkLocation.accuracy - gpsLocation.accuracy).toInt()
              when {
                accuracyDelta < 0 -> networkLocation
                timeDelta > 0 && accuracyDelta <= 0 -> networkLocation
                timeDelta <= 0 || accuracyDelta > 200 -> gpsLocation
                // Reached only when network is newer by at most two minutes and less precise by 1
                // to 200; it wins only with the same provider.
                networkLocation.provider == gpsLocation.provider -> networkLocation
                else -> gpsLocation
              }
            }
          }
        }
      }
    } catch (e: SecurityException) {
      null
    }
  }

  private companion object {
    private const val TWO_MINUTES: Long = 1000L * 60 * 2
  }
}
