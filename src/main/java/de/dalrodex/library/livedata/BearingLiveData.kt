/*
 * Computes a compass azimuth in radians from the latest accelerometer and magnetometer readings,
 * and publishes it whenever either sensor emits. Each event stores its values and calls update,
 * which builds a rotation matrix. If the device is near flat, the history is cleared; otherwise
 * the matrix goes into a ten-slot ring buffer. The azimuth comes from the element-wise average of
 * the stored matrices, so it smooths over up to the last ten valid readings.
 */
package de.dalrodex.library.livedata

import android.hardware.SensorManager
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan2

/**
 * Derives the device bearing (azimuth in radians) from accelerometer and magnetometer readings.
 */
open class BearingLiveData : MediatorLiveData<Float?>() {

    // max. number of rotation matrices kept for averaging the azimuth
    private val HISTORY_MAX_LENGTH = 10
    /**
     * Resets both the list and the write position, so the next matrix starts a fresh fill from
     * slot 0 and later averages use only samples stored after the reset.
     */
    private fun clearRotHist() {
        rotHist.clear()
        rotHistIndex = 0
    }

    /**
     * Stores a copy so the history does not share the caller's array. Until ten matrices exist,
     * the index equals the list size and add appends. Once the list is full, the slot at the index
     * is replaced: with index 3, slot 3 is removed, the new matrix goes there and the index moves
     * to 4, wrapping from 10 back to 0.
     */
    private fun setRotHist(rotationMatrix: FloatArray) {
        val matrix = rotationMatrix.clone()
        if (rotHist.size == HISTORY_MAX_LENGTH) {
            rotHist.removeAt(rotHistIndex)
        }
        rotHist.add(rotHistIndex++, matrix)
        rotHistIndex %= HISTORY_MAX_LENGTH
    }

    /**
     * Takes atan2 of the negated third and sixth entries of the averaged matrix, which gives a
     * value in (-π, π]. Negative values are shifted by 2π, so -π/2 becomes 3π/2 and the result
     * stays in [0, 2π).
     */
    private fun getAzimut(): Float {
        var azimut: Float
        val rotationMatrix = average(rotHist, HISTORY_MAX_LENGTH)
        azimut = atan2((-rotationMatrix[2]).toDouble(), (-rotationMatrix[5]).toDouble()).toFloat()
        if (azimut < 0.0f) {
            azimut += (2.0 * Math.PI).toFloat()
        }
        return azimut

    }

    private val INCLINATION_HISTORY = 2
    /**
     * Averages the newest two stored matrices, counted back from the write index.
     */
    private fun getInclination(): Float {
        // Adding HISTORY_MAX_LENGTH before the modulo keeps the index non-negative. With three
        // matrices stored and index 3 it reads slots 2 and 1; with index 0 after a wrap it reads
        // slots 9 and 8.
        val latest = (1..minOf(INCLINATION_HISTORY, rotHist.size)).map {
            rotHist[(rotHistIndex - it + HISTORY_MAX_LENGTH) % HISTORY_MAX_LENGTH]
        }
        val rotationMatrix = average(latest, INCLINATION_HISTORY)
        // acos of the last matrix entry is the angle between the device z axis and vertical, so
        // subtracting π/2 gives -π/2 when the device lies face up.
        val inclination = (acos(rotationMatrix[8]) - PI / 2).toFloat()
        return inclination
    }

    private val TWENTY_FIVE_DEGREE_IN_RADIAN = 25.0f / 360f * (2.0f * Math.PI.toFloat())
    private val ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = 155.0f / 360f * (2.0f * Math.PI.toFloat())
    private val rotHist = ArrayList<FloatArray>()
    private var rotHistIndex = 0
    private var inclination: Float? = null

    private var lastAccelerometer: FloatArray? = null
    private var lastMagnetometer: FloatArray? = null
    private var lastGyroscope: FloatArray? = null


    /**
     * Sums the first min(max, values.size) matrices in list order and divides each of the nine
     * entries by that count. For example, with four stored and max 2, only the first two are
     * averaged.
     */
    private fun average(values: List<FloatArray>, max: Int): FloatArray {
        var max = max
        val rotationMatrix = FloatArray(9)
        max = minOf(max, values.size)
        var i = 0
        for (value in values) {
            for (j in 0..8) {
                rotationMatrix[j] += value[j]
            }
            i++
            if (i >= max) {
                break
            }
        }
        for (j in 0..8) {
            rotationMatrix[j] /= max.toFloat()
        }
        return rotationMatrix
    }

    private fun lowPassFilter(input: FloatArray, prev: FloatArray?): FloatArray {
        val alpha = 0.03f

        prev?.let {
            for (i in input.indices) {
                it[i] = it[i] + alpha * (input[i] - it[i])
            }
            return prev
        } ?: kotlin.run {
            return input
        }
    }

    /**
     * These registrations come after every field initializer in source order, so rotHist and the
     * thresholds exist before either callback can run. A null event clears the stored reading, so
     * the next update publishes nothing. Any exception from addSource is replaced by one naming
     * the sensor, and the original cause is not kept.
     */
    init {
        try {
            addSource(AppLiveData.accelerometerLiveData) { event ->
                lastAccelerometer = event?.values
                update()
            }
        } catch (e: Exception) {
            throw Exception("NO ACCELEROMETER")
        }

        try {
            addSource(AppLiveData.magnetometerLiveData) { event ->
                lastMagnetometer = event?.values
                update()
            }
        } catch (e: Exception) {
            throw Exception("NO MAGNETOMETER")
        }
    }

    /**
     * Publishes only non-null azimuths, so the previous bearing stays in place while a reading is
     * missing, has failed or is near flat.
     */
    open fun update() {
        val azimuthWithoutGyro = getAzimuthWithoutGyro()
        azimuthWithoutGyro?.let {
            this@BearingLiveData.setValue(it)
        }
        Log.i("QQQ", "" + azimuthWithoutGyro)
    }


    fun getAzimuthWithoutGyro(): Float? {
        lastAccelerometer?.let { mLastAccelerometer ->
            lastMagnetometer?.let { mLastMagnetometer ->
                var bearing: Float? = null

                val r = FloatArray(9)
                val I = FloatArray(9)
                val success = SensorManager.getRotationMatrix(r, I, mLastMagnetometer, mLastAccelerometer)
                // acos(r[8]) is the tilt from vertical. Below about 0.436 rad (25°) the device
                // lies near face up, and above about 2.705 rad (155°) it lies near face down. The
                // second flag skips the success check because it is only read inside the success
                // branch.
                val inclinationIsGreaterThan55Degrees = success && Math.acos(r[8].toDouble()) < TWENTY_FIVE_DEGREE_IN_RADIAN
                val inclinationIsLessThan155Degrees = Math.acos(r[8].toDouble()) > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN
                // When getRotationMatrix returns false, the history is left unchanged and null is
                // returned.
                if (success) {
                    // near-flat orientations give no reliable azimuth, so the history is reset
                    if (inclinationIsGreaterThan55Degrees or inclinationIsLessThan155Degrees) {
                        clearRotHist()
                        inclination = Math.acos(r[8].toDouble()).toFloat() - Math.PI.toFloat() / 2f
                    } else {
                        this.setRotHist(r)
                        bearing = this.getAzimut()
                        inclination = this.getInclination()
                    }
                }

                return bearing

            }
        }

        return null
    }
}
