/*
 * Bridges the app-wide location LiveData into osmdroid's location-provider interface so a
 * my-location overlay can consume it. The class is its own LifecycleOwner, and the observer
 * registered in init only receives updates while that lifecycle is started. startLocationProvider
 * stores the consumer and starts the lifecycle, while stopLocationProvider and destroy stop it
 * again. Each CommonLocation is converted to an android Location and passed to the stored
 * consumer.
 */
package de.dalrodex.rother_touren

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import android.location.Location

import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.CommonLocation
import de.dalrodex.rother_touren.livedata.Logger

import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider

class EternalLocationProvider : IMyLocationProvider, LifecycleOwner {

    var mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = mLifecycleRegistry
    var consumer: IMyLocationConsumer? = null

    override fun destroy() {
        // Moves the registry through CREATED to DESTROYED, so LiveData removes the observer.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun startLocationProvider(myLocationConsumer: IMyLocationConsumer?): Boolean {
        consumer = myLocationConsumer
        // LiveData delivers only to observers whose owner is at least STARTED, so nothing reaches
        // the consumer before this call.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        return true
    }

    override fun stopLocationProvider() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun getLastKnownLocation(): Location? {
        // Read straight from the shared LiveData, regardless of whether this provider has been
        // started.
        return AppLiveData.locationLiveData.lastKnownLocation
    }

    init {
        AppLiveData.locationLiveData.observe(this, Observer<CommonLocation> {
            it?.let {
                // The CommonLocation type becomes the Location's provider name.
                val loc = Location(it.type)
                loc.longitude = it.longitude
                loc.latitude = it.latitude
                loc.accuracy = it.accuracy.toFloat()
                // When the overlay's shared flag is off, no bearing is set on the Location.
                if (EternalMyLocationNewOverlay.shouldUseGpsBearing) {
                    loc.bearing = it.bearing
                }
                consumer?.onLocationChanged(loc, this@EternalLocationProvider)
                Logger.logDebug("EternalLocationProvider: onLocationChanged($loc)")
            }
        })
    }
}
