// Stand-in for Google Play services location (the fused provider needs Google Play services on the
// device): FusedLocationProviderClient hands on to the platform LocationManager (GPS for high
// accuracy, else the best available provider), which Robolectric drives. Tasks are
// play-services-tasks' own (com.google.android.gms.tasks, on the class path).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** interval becomes the platform's minimum time between updates; the platform has no "fastest". */
class LocationRequest {
    var interval: Long = 3_600_000L
    var fastestInterval: Long = 600_000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        private const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class LocationResult(val locations: List<Location>) {
    /** The newest location; a result is only handed on with at least one. */
    val lastLocation: Location get() = locations.last()
}

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {
    }
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

/** The caller holds the location permission, as with the real client. */
@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** The most recent fix any provider still holds, or null when none has one. */
    val lastLocation: Task<Location>
        get() = Tasks.forResult(
            manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        )

    /** Updates arrive on [looper] (the calling thread's when null); a callback replaces its earlier request. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
        synchronized(listeners) { listeners[callback] = listener }
        manager.requestLocationUpdates(
            provider(request.priority), request.interval, 0f, listener,
            looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        )
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        synchronized(listeners) { listeners.remove(callback) }?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    // GPS first for high accuracy, else the network; an enabled one before one that is off.
    private fun provider(priority: Int): String {
        val providers = manager.allProviders
        val preferred = if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        return preferred.firstOrNull { it in providers && manager.isProviderEnabled(it) }
            ?: preferred.firstOrNull { it in providers }
            ?: providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER }
            ?: LocationManager.GPS_PROVIDER
    }
}
