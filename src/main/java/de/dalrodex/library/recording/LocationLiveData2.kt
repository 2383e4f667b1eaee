/*
 * Turns fused location provider updates into LiveData of CommonLocation values and passes them on
 * to a recording service as platform Location objects. When the LiveData gains an active observer,
 * onActive checks location permission, creates the client on first use and requests high-accuracy
 * updates; onInactive removes them again. The callback converts each result into a CommonLocation
 * and sets it as the value. connect observes that value with the service as lifecycle owner and
 * calls service.onLocationChanged for each update, and disconnect drops those observers.
 */
package de.dalrodex.library.recording

import android.Manifest
import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import de.dalrodex.library.livedata.CommonLocation
import android.os.Looper
import androidx.core.app.ActivityCompat
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationLiveData2(val context: Context): LiveData<CommonLocation>(), LocationProvider {

    /**
     * Created lazily by getFusedLocationProviderClient and stays null until an onActive call gets
     * past the permission check, which is why onInactive uses a safe call.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Uses only lastLocation of each result batch and widens the Float accuracy and speed to
     * Double for CommonLocation.
     */
    private val locationCallback = object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            val location = locationResult!!.lastLocation

            val latitude = location.latitude
            val longitude = location.longitude
            val altitude = location.altitude
            val accuracy = location.accuracy.toDouble()
            val speed = location.speed.toDouble()

            val commonLocation = CommonLocation(latitude, longitude, altitude, speed, accuracy)
            // Runs on the looper passed to requestLocationUpdates; LiveData calls onActive on the
            // main thread, so setting value directly is allowed here.
            this@LocationLiveData2.value = commonLocation
            Log.i("XXX", commonLocation.toString())
        }
    }

    /**
     * The lint warning is suppressed because the explicit check below returns early when neither
     * fine nor coarse location is granted.
     */
    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        Log.i("XXX", "onActive()")

        // Either permission is enough. Nothing retries after a denial, so the next request happens
        // only on the next onActive call.
        if (ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted, so no updates are requested
            return
        }

        getFusedLocationProviderClient().requestLocationUpdates(
                createLocationRequest(),
                locationCallback,
                Looper.myLooper()
        )
    }

    /**
     * Asks for an update about every 5000 ms, accepts them no faster than every 2000 ms, and uses
     * high-accuracy priority.
     */
    private fun createLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            interval = 5000
            fastestInterval = 2000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * removeLocationUpdates needs the same callback instance that was registered, which is why the
     * callback is kept in a single field.
     */
    override fun onInactive() {
        Log.i("XXX", "onInactive()")
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    private fun getFusedLocationProviderClient(): FusedLocationProviderClient {
        if (fusedLocationProviderClient == null) {
            Log.i("XXX", "LocationServices.getFusedLocationProviderClient()")
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        }
        return fusedLocationProviderClient!!
    }

    override fun init(service: RecordingForegroundService2?) {
       connect(service)
    }

    /**
     * The observer is bound to the service's lifecycle, and a null service is ignored. Each call
     * adds a new observer lambda, so connecting twice delivers every location to the service
     * twice.
     */
    override fun connect(service: RecordingForegroundService2?) {
        if (service != null) {
            this.observe(service as LifecycleOwner, Observer {
                if (it != null) {
                    Log.i("XXX", "observed: ${value.toString()}")
                    // Rebuilds a platform Location with the value's type as provider name and
                    // narrows speed and accuracy back to Float; time, bearing and the other fields
                    // keep their defaults.
                    val loc = Location(it.type).apply {
                        longitude = it.longitude
                        latitude = it.latitude
                        altitude = it.altitude
                        speed = it.speed.toFloat()
                        accuracy = it.accuracy.toFloat()
                    }
                    service.onLocationChanged(loc)
                }
            })
        }
    }

    /**
     * Removes every observer that has this service as owner, including those added by repeated
     * connect calls.
     */
    override fun disconnect(service: RecordingForegroundService2?) {
        if (service != null) {
            this.removeObservers(service as LifecycleOwner)
        }
    }
}
