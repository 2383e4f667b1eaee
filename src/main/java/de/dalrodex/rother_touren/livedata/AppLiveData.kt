/*
 * Holds one shared instance of each app LiveData source (purchases, location, network, three
 * motion sensors, bearing and recording), so independent screens observe the same streams instead
 * of creating their own.
 */
package de.dalrodex.rother_touren.livedata

import android.hardware.Sensor.TYPE_ACCELEROMETER
import android.hardware.Sensor.TYPE_GYROSCOPE
import android.hardware.Sensor.TYPE_MAGNETIC_FIELD

object AppLiveData {
    /**
     * Each property is created on first access and then reused, so every observer of one property
     * shares the same LiveData instance.
     */
    val purchasesLiveData: PurchasesLiveData by lazy { PurchasesLiveData() }
    val locationLiveData: LocationLiveData by lazy { LocationLiveData() }
    val networkLiveData: NetworkLiveData by lazy { NetworkLiveData() }
    val accelerometerLiveData: SensorLiveData by lazy { SensorLiveData(TYPE_ACCELEROMETER, 0) } //SENSOR_DELAY_FASTEST
    val magnetometerLiveData: SensorLiveData by lazy { SensorLiveData(TYPE_MAGNETIC_FIELD, 0) }
    val gyroscopeLiveData: SensorLiveData by lazy { SensorLiveData(TYPE_GYROSCOPE, 0) }
    val bearingLiveData: BearingLiveData by lazy { BearingLiveData() }
    val recordingLiveData: RecordingLiveData by lazy { RecordingLiveData() }
}
