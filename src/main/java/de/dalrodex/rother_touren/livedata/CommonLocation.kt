/*
 * Holds a position with altitude, speed, accuracy, a type label and a bearing. Its two distanceTo
 * methods measure the distance in metres to a Point or to another CommonLocation by filling two
 * temporary Android Location objects. Only latitude and longitude are copied into them, so
 * altitude plays no part in the distance.
 */
package de.dalrodex.rother_touren.livedata

import android.location.Location
import de.dalrodex.rother_touren.model.Point

class CommonLocation(val latitude: Double,
                     val longitude: Double,
                     val altitude: Double,
                     val speed: Double,
                     val accuracy: Double,
                     val type: String = "REGULAR",
                     val bearing: Float = 161616.0f) {

    override fun toString(): String {
        return "$type : ($latitude | $longitude | $altitude | $accuracy | $bearing)"
    }

    fun distanceTo(point: Point): Float {
        val location1 = Location("NULL")
        location1.longitude = longitude
        location1.latitude  = latitude

        val location2 = Location("NULL")
        // Point.x is read as longitude and Point.y as latitude.
        location2.longitude = point.x
        location2.latitude  = point.y
        return location1.distanceTo(location2)
    }

    fun distanceTo(loc: CommonLocation): Float {
        val location1 = Location("NULL")
        location1.longitude = longitude
        location1.latitude  = latitude

        val location2 = Location("NULL")
        location2.longitude = loc.longitude
        location2.latitude  = loc.latitude
        return location1.distanceTo(location2)
    }
}
