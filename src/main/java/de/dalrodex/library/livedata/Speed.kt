/*
 * Accumulates speed between successive locations, tracking the maximum, the last value and a
 * running average.
 */
package de.dalrodex.library.livedata

import java.util.Date

class Speed {

    var max: Double = 0.0
    var last: Double = 0.0
    var lastLocation: CommonLocation? = null
    var lastTimeMillis: Long = 0

    private var count = 0
    private var sum = 0.0

    val average: Double
        get() = if (count == 0) 0.0 else sum / count

    fun addLocation(loc: CommonLocation?) {
        if (loc == null) return
        val now = Date().time
        lastLocation?.also {
            val distKm: Double = it.distanceTo(loc) / 1000.0
            val timeHr: Double = (now - lastTimeMillis) / 1000.0 / 60.0 / 60.0
            val speed = (distKm / timeHr)
            // NaN (zero distance in zero time) and values over 500, including infinity from zero
            // time, are dropped, and the early return keeps the older fix as baseline; distanceTo
            // of 100 over 10 s gives 0.1 / (10 / 3600) = 36.
            if (speed.isNaN() || speed > 500) return  // avoid insane values
            if (speed > max) max = speed
            last = speed
            sum += speed
            count++
        }
        lastTimeMillis = now
        lastLocation = loc;
    }

}
