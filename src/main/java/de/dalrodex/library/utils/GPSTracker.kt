package de.dalrodex.library.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * The device's latest known position, for measuring how far a place is from here.
 */
class GPSTracker(private val context: Context) {

    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true)
                .mapNotNull { provider -> try { manager.getLastKnownLocation(provider) } catch (e: SecurityException) { null } }
                .maxByOrNull { it.time }
    }

    /** Metres from the latest known position to [location], or null while no position is known. */
    fun getDistance(location: Location): Float? = getLocation()?.distanceTo(location)
}
