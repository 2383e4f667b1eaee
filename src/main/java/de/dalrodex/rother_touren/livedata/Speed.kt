package de.dalrodex.rother_touren.livedata

import java.util.Date

/**
 * Derives max, last and average speed in km/h from successive locations; the first location only
 * sets the reference point.
 */
class Speed {
    /* Max Speed in km/h*/
    var max = 0.0

    /* last Speed in km/h*/
    var last = 0.0

    /* calculate the Avg Speed in km/h*/
    val average: Double get() = if ( count == 0 ) 0.0 else  sum / count

    /**
     * Sum and count of accepted speeds only; average is 0.0 until the second location arrives.
     */
    private var sum = 0.0
    private var count = 0

    /* store current location */
    var lastLocation: CommonLocation? = null

    /* time from current location in mills since epoche */
    var lastTimeMillis = 0L

    fun addLocation(loc: CommonLocation?) {
        loc?.let {
            // get current time in mils
            val timeMillis = Date().time
            // if we have a last location and a time from this last location calc the distance
            lastLocation?.let { lastLoc ->
                val distInM = lastLoc.distanceTo(it) // distance in m
                // Wall-clock time of arrival, not the fix's own timestamp, so delayed deliveries
                // distort speed; 90 s gives 0.025 h.
                val timeInH = ((timeMillis - lastTimeMillis) / 1000.0) / 60.0 / 60.0 // time distance in h

                // Example: 250 m over 0.025 h is 10 km/h. Zero elapsed time divides by zero and
                // yields Infinity or NaN.
                var speedInKmH = distInM / 1000 / timeInH // calculated Speed in km/h

                // Implausible readings return before lastLocation and lastTimeMillis update, so
                // the next speed is measured from the last accepted location.
                if ( speedInKmH.isNaN() || speedInKmH > 500 ) {
                    // implausible speed, drop this location
                    return
                }

                // if current Speed is more then max, update the max
                if ( speedInKmH > max ) max = speedInKmH

                // store the current speed
                last = speedInKmH

                // all speeds sum
                sum += speedInKmH
                // count speed events
                count++
            }
            // save current time
            lastTimeMillis = timeMillis
            // save current location
            lastLocation = it
        }
    }


}
