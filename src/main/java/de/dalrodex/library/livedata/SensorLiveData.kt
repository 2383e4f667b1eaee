/*
 * Wraps one hardware sensor as LiveData, registering its listener only while there are active
 * observers and publishing each reading as an Event.
 */
package de.dalrodex.library.livedata

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import androidx.lifecycle.LiveData

import de.dalrodex.library.getAppContext

import java.util.Date

class SensorLiveData constructor(sensorType: Int, private val delay: Int = SensorManager.SENSOR_DELAY_FASTEST) : LiveData<SensorLiveData.Event>() {

    private val sensorManager: SensorManager = getAppContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val listener: SensorEventListener
    private val sensor: Sensor

    init {
        listener = object : SensorEventListener {

            override fun onSensorChanged(event: SensorEvent) {
                value = Event(event)
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            }
        }
        // Construction fails with IllegalStateException when the device has no sensor of the
        // requested type.
        sensor = sensorManager.getDefaultSensor(sensorType) ?: throw IllegalStateException("Cannot obtain the requested sensor")
    }

    override fun onActive() {
        super.onActive()
        sensorManager.registerListener(listener, sensor, delay)
    }

    override fun onInactive() {
        sensorManager.unregisterListener(listener)
        super.onInactive()
    }

    /**
     * Snapshot of one reading: values are copied so the stored array does not share storage with
     * the framework's event, and date is the wall-clock time of wrapping, not the event's own
     * timestamp.
     */
    class Event constructor(event: SensorEvent) {

        val date: Date = Date()
        val values: FloatArray = event.values.copyOf();
    }

}
