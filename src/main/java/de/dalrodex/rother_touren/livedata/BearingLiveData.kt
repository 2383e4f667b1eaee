/*
 * Computes a compass azimuth in radians from the latest accelerometer and magnetometer readings
 * and publishes it as this LiveData's value. Each new reading from either shared sensor source
 * triggers update, which asks SensorManager for a rotation matrix. The matrix goes into a ring
 * history of up to ten matrices, which are averaged to smooth the azimuth. When the tilt of the
 * device, acos(R[8]), falls outside about 25° to 155°, the history is cleared and no azimuth is
 * published.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.MediatorLiveData
import android.hardware.SensorManager
import android.util.Log

open class BearingLiveData : MediatorLiveData<Float>() {

    private var lastAccelerometer: FloatArray? = null
    private var lastMagnetometer: FloatArray? = null
    private var lastGyroscope: FloatArray? = null
    private var inclination: Float? = null
    private var rotHistIndex = 0
    private val HISTORY_MAX_LENGTH = 10
    private val INCLINATION_HISTORY = 2
    private val TWENTY_FIVE_DEGREE_IN_RADIAN = 0.43633232f
    private val ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = 2.7052603f
    private val rotHist = ArrayList<FloatArray>()

    init {


        try {
            // A failure while registering a sensor source is rethrown with a message naming that
            // sensor.
            addSource(AppLiveData.accelerometerLiveData) {
                lastAccelerometer = it?.values
                update()
            }
        } catch (e: Exception) {
            throw Exception("NO ACCELEROMETER")
        }


        try {
            addSource(AppLiveData.magnetometerLiveData) {
                lastMagnetometer = it?.values
                update()
            }
        } catch (e: Exception) {
            throw Exception("NO MAGNETOMETER")
        }

    }

    open fun update() {

        val azimuthWithoutGyro = getAzimuthWithoutGyro()
        // A null azimuth leaves the previously published value in place.
        azimuthWithoutGyro?.let {
            value  = azimuthWithoutGyro
        }
        Log.i("QQQ", "${azimuthWithoutGyro}")
    }


    private fun getAzimut(): Float {
        val average = average(rotHist, HISTORY_MAX_LENGTH)
        // Uses the averaged matrix's third column (R[2], R[5]); atan2 returns (-π, π], and the
        // next line shifts negatives into [0, 2π), e.g. -π/2 becomes 3π/2.
        val azimuth = Math.atan2(-average[2].toDouble(), -average[5].toDouble()).toFloat()
        return if (azimuth < 0) (azimuth + 2.0f * Math.PI).toFloat() else azimuth
    }

    private fun getInclination(): Float {
        // rotHistIndex points at the next slot to write, so this picks the one or two newest
        // matrices; with rotHistIndex 0 and a full history it reads slots 9 and 8.
        val latest = (1..Math.min(INCLINATION_HISTORY, rotHist.size)).map {
            rotHist[(rotHistIndex - it + HISTORY_MAX_LENGTH) % HISTORY_MAX_LENGTH]
        }
        val average = average(latest, INCLINATION_HISTORY)
        // With R[8] = 0 the result is 0, and with the device flat (R[8] = 1) it is -π/2.
        return (Math.acos(average[8].toDouble()).toFloat() - Math.PI / 2.0).toFloat()
    }


    private fun clearRotHist() {
        rotHist.clear()
        rotHistIndex = 0
    }

    private fun setRotHist(rotationMatrix: FloatArray) {

        val rotMatrix = rotationMatrix.copyOf()
        // The buffer is full, so the oldest matrix, at rotHistIndex, is removed and the new one is
        // inserted in its slot; after ten inserts the index wraps to 0.
        if (rotHist.size == HISTORY_MAX_LENGTH) {
            rotHist.removeAt(rotHistIndex)
        }
        rotHist.add(rotHistIndex++, rotMatrix)
        rotHistIndex %= HISTORY_MAX_LENGTH
    }

    // Element-wise average of the first `max` 3x3 matrices
    private fun average(values: List<FloatArray>, max: Int): FloatArray {

        val matrix = FloatArray(9)
        // The divisor is capped at the list size, so a short history is averaged only over the
        // matrices it holds.
        var div = max
        if (div >= values.size) {
            div = values.size
        }

        for ((index, floats) in values.withIndex()) {
            for (i in 0..8) {
                matrix[i] += floats[i]
            }
            // Stops after div matrices have been summed.
            if (index + 1 >= div) {
                break
            }
        }

        for (i in 0..8) {
            matrix[i] /= div.toFloat()
        }
        return matrix
    }

    private fun lowPassFilter(input: FloatArray, prev: FloatArray?): FloatArray {
        val alpha = 0.03f
        if (prev != null) {
            input.indices
                    .forEach {
                        prev[it] += alpha * (input[it] - prev[it])
                    }
            return prev
        } else {
            return input
        }
    }


    fun getAzimuthWithoutGyro(): Float? {

        // Stays null until both sensors have delivered at least one reading.
        if (lastAccelerometer == null || lastMagnetometer == null) {
            return null
        }

        val rotVectorMatrix = FloatArray(9)
        val inclinationMatrix = FloatArray(9)


        // getRotationMatrix returns false when it cannot build a matrix, for example in free fall,
        // and null is then returned.
        if (SensorManager.getRotationMatrix(rotVectorMatrix, inclinationMatrix, lastMagnetometer, lastAccelerometer)) {

            val inclination = Math.acos(rotVectorMatrix[8].toDouble()).toFloat()
            // Near flat, face up or face down, R[2] and R[5] approach zero and atan2 becomes
            // unstable, so the history is discarded rather than averaged.
            if (inclination < TWENTY_FIVE_DEGREE_IN_RADIAN || inclination > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN) {
                clearRotHist()
                this.inclination = (inclination - Math.PI / 2.0).toFloat()
            } else {
                setRotHist(rotVectorMatrix)
                val azimut = getAzimut()
                this.inclination = getInclination()
                return azimut
            }
        }
        return null
    }
}
