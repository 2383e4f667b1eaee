/*
 * Publishes the device location as CommonLocation values from the fused location provider while
 * the LiveData has active observers. On activation it checks location permission, seeds the value
 * with the provider's cached last location tagged "LAST", then subscribes to periodic
 * high-accuracy updates whose callback replaces the value; deactivation unsubscribes. The getters
 * read back the latest value, one converting it into an android Location.
 */
package de.dalrodex.rother_touren.livedata

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import cz.jalmevel.BaseApp

import de.dalrodex.rother_touren.EternalMyLocationNewOverlay

class LocationLiveData @JvmOverloads constructor(val context: Context = BaseApp.getContext()) : LiveData<CommonLocation>() {

    private val locationProviderClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?: throw NullPointerException()
            locationResult.lastLocation.run {
                value = CommonLocation(latitude, longitude, altitude, speed.toDouble(), accuracy.toDouble(), bearing = bearing)
            }
        }
    }

    /**
     * Updates are requested about every 5000 ms, but may arrive as often as every 2000 ms when
     * other requests produce fixes sooner.
     */
    private fun createLocationRequest() = LocationRequest().apply {
        interval = 5000
        fastestInterval = 2000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    var speed: Speed = Speed()

    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()

        Log.i("XXX", "onActive()")
            // With neither fine nor coarse permission granted, activation returns without
            // subscribing, so the value stays unchanged.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // A null cached location leaves the value unset until the first update arrives.
            locationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    value = CommonLocation(
                        location.latitude,
                        location.longitude,
                        location.altitude,
                        location.speed.toDouble(),
                        location.accuracy.toDouble(),
                        "LAST",
                        location.bearing)
                }
            }

            // Passing the current thread's looper delivers callbacks on that thread; onActive runs
            // on the main thread, which the value setter in the callback requires.
            locationProviderClient.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.myLooper())
    }

    override fun onInactive() {
        Log.i("XXX", "onInactive()")
            locationProviderClient.removeLocationUpdates(locationCallback)
    }

    fun getLastKnownCommonLocation(): CommonLocation? {
        return value
    }

    /**
     * Builds a Location whose provider name is the stored type string; bearing is copied only
     * while EternalMyLocationNewOverlay.shouldUseGpsBearing is set, otherwise it stays unset.
     * Returns null before any value exists.
     */
    fun getLastKnownLocation(): Location? {
        return  value?.let {
            Location(it.type).apply {
                latitude = it.latitude
                longitude = it.longitude
                altitude = it.altitude
                speed = it.speed.toFloat()
                accuracy = it.accuracy.toFloat()
                if (EternalMyLocationNewOverlay.shouldUseGpsBearing) bearing = it.bearing.toFloat()
            }
        }
    }
}
