/*
 * Bridges the app-wide bearing LiveData to osmdroid's orientation provider, acting as its own
 * LifecycleOwner so the observer's activity follows start, stop and destroy. The init block
 * observes AppLiveData.bearingLiveData with this owner. startOrientationProvider moves the
 * registry to STARTED so readings reach the consumer. Stopping pauses delivery, and destroying
 * ends the lifecycle, which removes the observer.
 */
package de.dalrodex.library.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import org.osmdroid.views.overlay.compass.IOrientationConsumer
import org.osmdroid.views.overlay.compass.IOrientationProvider

@OptIn(ExperimentalStdlibApi::class)
class EternalOrientationProvider: BearingLiveData(), LifecycleOwner, IOrientationProvider{

    var consumer: IOrientationConsumer? = null

    override fun stopOrientationProvider() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun getLastKnownOrientation(): Float {
        return value?.toFloat() ?: 0f
    }

    override fun startOrientationProvider(orientationConsumer: IOrientationConsumer?): Boolean {
        consumer = orientationConsumer
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The lifecycle starts even for a null consumer, but true is returned only when one was
        // given.
        return orientationConsumer != null
    }

    override fun destroy() {
        // Moves through STOPPED to DESTROYED, so the observer is removed from the bearing data and
        // the consumer is released.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        consumer = null
    }

    /**
     * Must stay above the init block: initializers run in order, and observe(this) reads
     * getLifecycle during construction.
     */
    var mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    init {
        // Bearing arrives in radians; the consumer expects degrees
        AppLiveData.bearingLiveData.observe(this, Observer {
            it?.let {
                // For example, a bearing of π/2 gives 180 * (π/2) / π = 90f.
                consumer?.onOrientationChanged((180 * it / Math.PI).toFloat(), this)
            }
        })
    }
}
