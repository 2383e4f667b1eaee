/*
 * Streams readings from one hardware sensor as LiveData. The listener is registered only while the
 * LiveData is observed and is unregistered when the last observer leaves. Each reading is wrapped
 * in an Event that records when it was received.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.LiveData
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import de.dalrodex.rother_touren.getAppContext
import java.util.Date

class SensorLiveData(sensorType: Int, private val delay: Int)
    :LiveData<SensorLiveData.Event>() {

    private val sensorManager = getAppContext(this).getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val listener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent) {
            value = Event(event)
        }
    }

    /**
     * Construction fails with IllegalStateException when the device has no default sensor of this
     * type.
     */
    private val sensor = sensorManager.getDefaultSensor(sensorType) ?: throw IllegalStateException("Cannot obtain the requested sensor")

    override fun onActive() {
        super.onActive()
        sensorManager.registerListener(listener, sensor, delay)
    }

    override fun onInactive() {
        sensorManager.unregisterListener(listener)
        super.onInactive()
    }

    class Event(event: SensorEvent) {
        val date = Date()
        val values = FloatArray(event.values.size)

        init {
            // The values are copied because the framework may reuse the SensorEvent after the
            // callback returns.
            System.arraycopy(event.values, 0, values, 0, event.values.size)
        }
    }
}
