/*
 * Feeds the app-wide location live data to an osmdroid my-location consumer. The class is its own
 * lifecycle owner, so the observer added at construction receives values only while the registry
 * is started: startLocationProvider stores the consumer and starts it, stopLocationProvider pauses
 * delivery, and destroy removes the observer.
 */
package de.dalrodex.library

import android.location.Location

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.CommonLocation
import de.dalrodex.library.livedata.Logger

import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider

class EternalLocationProvider : IMyLocationProvider, LifecycleOwner {
    /**
     * Declared before the init block so the registry already exists when the observer is
     * registered against this owner.
     */
    var mLifecycleRegistry = LifecycleRegistry(this)
    var consumer: IMyLocationConsumer? = null

    override fun getLifecycle(): Lifecycle =
        mLifecycleRegistry

    /**
     * destroy ends the lifecycle, which removes the location observer, and clears the consumer.
     */
    override fun destroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        consumer = null
    }

    init {
        AppLiveData.locationLiveData.observe(this, Observer<CommonLocation> { commonLocation ->

            if (commonLocation != null) {
                val location = Location(commonLocation.type)
                location.longitude = commonLocation.longitude
                location.latitude = commonLocation.latitude
                location.accuracy = commonLocation.accuracy.toFloat()
                // Bearing is copied only when the overlay's shared flag is set; otherwise it keeps
                // the Location default.
                if (EternalMyLocationNewOverlay.shouldUseGpsBearing)
                    location.bearing = commonLocation.bearing

                consumer?.onLocationChanged(location, this@EternalLocationProvider)
                Logger.logDebug("EternalLocationProvider: onLocationChanged($location)")

            }
        })
    }

    override fun startLocationProvider(myLocationConsumer: IMyLocationConsumer?): Boolean {
        consumer = myLocationConsumer
        // The consumer is set first because starting can deliver the latest live data value at
        // once.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        return true

    }

    override fun stopLocationProvider() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun getLastKnownLocation(): Location? {
        // This read does not go through the observer, so it does not depend on the lifecycle
        // state.
        return AppLiveData.locationLiveData.getLastKnownLocation()
    }

}
