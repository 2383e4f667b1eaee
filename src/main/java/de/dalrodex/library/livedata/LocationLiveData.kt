/*
 * Publishes device positions from the fused location provider as CommonLocation values, and only
 * while observed. When it becomes active, it checks for fine or coarse location permission, emits
 * the cached last fix tagged "LAST" and requests periodic updates into locationCallback. When it
 * becomes inactive, it removes those updates. getLastKnownLocation turns the current value back
 * into an android Location.
 */
package de.dalrodex.library.livedata

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import cz.jalmevel.BaseApp

import de.dalrodex.library.EternalMyLocationNewOverlay

import java.util.concurrent.TimeUnit

@OptIn(ExperimentalStdlibApi::class)
class LocationLiveData(
    val context: Context = BaseApp.getContext()
) : LiveData<CommonLocation>() {

    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        Log.i("XXX", "onActive()")

        val hasGps =
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasNetwork =
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // With neither permission granted nothing is requested and the value stays as it was; no
        // error is raised.
        if (hasGps || hasNetwork) {
            locationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    // A null cached location, as when the device has no fix yet, is ignored.
                    value = CommonLocation(location.latitude, location.longitude, location.altitude, location.speed.toDouble(), location.accuracy.toDouble(), "LAST", location.bearing)
                }
            }
            // Looper.myLooper() is the looper of the thread calling onActive, which LiveData runs
            // on the main thread, so the callback may set value directly.
            locationProviderClient.requestLocationUpdates(createLocationRequest(), locationCallback,Looper.myLooper())

        }

    }

    /**
     * Sets up the location request: updates every 5 seconds, at most every 2 seconds,
     * with high accuracy.
     */
    private fun createLocationRequest() = LocationRequest().apply {
        // Desired interval for active location updates.
        interval = TimeUnit.SECONDS.toMillis(5)

        // Fastest rate for active location updates.
        fastestInterval = TimeUnit.SECONDS.toMillis(2)

        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    override fun onInactive() {
        Log.i("XXX", "onInactive()")
        locationProviderClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Lazy, so the client is created on first activation rather than at construction.
     */
    private val locationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    var speed = Speed()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            val newLocation = locationResult!!.lastLocation
            // No type is passed here, so live updates use CommonLocation's default type, unlike
            // the "LAST" tag given to the cached fix.
            value = CommonLocation(
                newLocation.latitude,
                newLocation.longitude,
                newLocation.altitude,
                newLocation.speed.toDouble(),
                newLocation.accuracy.toDouble(),
                bearing = newLocation.bearing
            )
        }
    }

    /**
     * Null until the first cached fix or update arrives.
     */
    fun getLastKnownCommonLocation() = value

    fun getLastKnownLocation(): Location? {
        return value?.let {
            // The stored type becomes the provider name, so a cached fix yields a Location from
            // provider "LAST".
            Location(it.type).apply {
                latitude = it.latitude
                longitude = it.longitude
                altitude = it.altitude
                speed = it.speed.toFloat()
                accuracy = it.accuracy.toFloat()
                // Without the flag the bearing is left unset on the returned Location.
                if (EternalMyLocationNewOverlay.shouldUseGpsBearing) {
                    bearing = it.bearing
                }
            }
        }

    }
}
