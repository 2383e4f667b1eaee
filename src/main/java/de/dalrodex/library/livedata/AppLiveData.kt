/*
 * Holds one shared instance of each observable source. Each one is built on first access through a
 * synchronized lazy delegate and reused after that. The three sensor entries differ only in the
 * sensor type they are given. Building the bearing instance subscribes it to the accelerometer and
 * magnetometer entries here.
 */
package de.dalrodex.library.livedata

import android.hardware.Sensor
import androidx.lifecycle.LiveData
import com.android.billingclient.api.Purchase

@OptIn(ExperimentalStdlibApi::class)
object AppLiveData {
    val purchasesLiveData: LiveData<List<Purchase>> by lazy { PurchasesLiveData() }
    val locationLiveData: LocationLiveData by lazy { LocationLiveData() }
    val networkLiveData: NetworkLiveData by lazy { NetworkLiveData() }

    val accelerometerLiveData: SensorLiveData by lazy { SensorLiveData(Sensor.TYPE_ACCELEROMETER) }
    val magnetometerLiveData: SensorLiveData by lazy { SensorLiveData(Sensor.TYPE_MAGNETIC_FIELD) }
    val gyroscopeLiveData: SensorLiveData by lazy { SensorLiveData(Sensor.TYPE_GYROSCOPE) }

    val bearingLiveData: BearingLiveData by lazy { BearingLiveData() }


    val recordingLiveData: RecordingLiveData by lazy { RecordingLiveData() }


}
