package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer

import org.osmdroid.views.overlay.compass.IOrientationConsumer
import org.osmdroid.views.overlay.compass.IOrientationProvider

class EternalOrientationProvider : BearingLiveData(), LifecycleOwner, IOrientationProvider {

    var consumer: IOrientationConsumer? = null
    var mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        // The app-wide bearing is in radians; consumers get degrees
        AppLiveData.bearingLiveData.observe(this, Observer {
            // Radians to degrees, e.g. PI/2 becomes 90. Null bearings are dropped rather than
            // forwarded.
            if (it != null) consumer?.onOrientationChanged( (it * 180 / Math.PI).toFloat(), this@EternalOrientationProvider)
        })
    }

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    override fun destroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun getLastKnownOrientation(): Float {
        // Reads this object's own value, not the app-wide bearing the observer forwards, and falls
        // back to 0 when unset.
        return value?.toFloat() ?: 0F
    }

    override fun stopOrientationProvider() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * The registry moves to STARTED here, which makes the bearing observer active; stop moves it
     * back out of STARTED, and destroy moves it to DESTROYED, which removes the observer.
     */
    override fun startOrientationProvider(orientationConsumer: IOrientationConsumer?): Boolean {
        consumer = orientationConsumer
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Returns false for a null consumer, though the lifecycle is still started.
        return orientationConsumer != null
    }
}
