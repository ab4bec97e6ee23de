/*
 * Gets one latitude and longitude pair from the platform LocationManager, or a reason string for
 * onFailure. start checks the permission flag, picks GPS if it is enabled and otherwise network,
 * and registers this object as the listener. The first onLocationChanged unregisters it before
 * reporting, so each start gives at most one success.
 */
package app.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Determines the user's location on devices without Play services, through the platform
 * LocationManager: one fix is reported once, then updates stop.
 * @param permissionsHeld whether the location permission is held; without it the failure is reported
 */
class LocationManagerProvider(
    activity: Activity,
    private val permissionsHeld: Boolean,
    private val onSuccess: (Double, Double) -> Unit,
    private val onFailure: (String) -> Unit
) : LocationListener {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Asks the first enabled provider (GPS, then network) for updates. With no enabled provider
     * the failure is reported at once instead of waiting for a fix that never comes.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        if (!permissionsHeld) {
            onFailure("Gps permission is not granted")
            return
        }
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            onFailure("Location is turned off")
            return
        }
        // Zero minimum time and distance let the first fix through at once. The main looper makes
        // every callback, and so onSuccess, run on the main thread.
        locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
    }

    override fun onLocationChanged(location: Location) {
        // Unregistering before onSuccess means a later fix reaches no one, as LocationTest checks
        // with a second simulated fix.
        locationManager.removeUpdates(this)
        onSuccess(location.latitude, location.longitude)
    }

    // Abstract in LocationListener before API 30.
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
