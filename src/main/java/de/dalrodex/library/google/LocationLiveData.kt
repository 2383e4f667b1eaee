/*
 * Emits CommonLocation values from the fused location provider only while it has active observers.
 * On activation, with fine or coarse permission granted, it first emits the cached last location
 * tagged LAST, then requests high-accuracy updates that are emitted with the default REGULAR tag.
 * Deactivation removes the same callback, so updates pause until the next activation. The provider
 * client is created once and reused.
 */
package de.dalrodex.library.google

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

class LocationLiveData(val context: Context) : LiveData<CommonLocation>() {

    private var fusedLocationProviderClient: FusedLocationProviderClient? = null


    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        Log.i("XXX", "onActive()")
        // Stops only when both permissions are denied; in that case nothing is emitted and no
        // updates are registered.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        getFusedLocationProviderClient().let { fusedLocationProviderClient ->
            fusedLocationProviderClient.lastLocation.addOnSuccessListener(object :OnSuccessListener<Location>{
                override fun onSuccess(location: Location?) {
                    // The provider may have no cached location, and then no LAST value is emitted.
                    location?.let {
                        value = CommonLocation(
                                location.latitude,
                                location.longitude,
                                location.accuracy.toDouble(),
                                "LAST")
                    }
                }
            })
            // Callbacks come on the looper of the thread that calls onActive, which LiveData runs
            // on the main thread, so setting value there is allowed.
            fusedLocationProviderClient.requestLocationUpdates(
                createLocationRequest(),
                locationCallback,
                Looper.myLooper()
            )
        }
    }


    override fun onInactive() {
        Log.i("XXX", "onInactive()")

        // If onActive returned before creating the client, this call is skipped.
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }


    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // Only the most recent fix of a batch is emitted.
            val lastLocation = locationResult!!.lastLocation
            value = CommonLocation(
                lastLocation.latitude,
                lastLocation.longitude,
                lastLocation.accuracy.toDouble()
            )

        }
    }


    private fun createLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            // Fixes are wanted every 5000 ms but are accepted as often as every 2000 ms when other
            // requests produce them.
            interval = 5000
            fastestInterval = 2000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }


    private fun getFusedLocationProviderClient(): FusedLocationProviderClient {
        if (fusedLocationProviderClient == null) {
            Log.i("XXX", "LocationServices.getFusedLocationProviderClient()")
            fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(context)
        }
        return fusedLocationProviderClient!!
    }
}
