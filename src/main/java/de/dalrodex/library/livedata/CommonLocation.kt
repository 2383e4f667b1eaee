/*
 * Holds a position reading with its metadata. It measures straight-line distance in meters to a
 * point or another reading through the platform Location class, using only latitude and longitude.
 */
package de.dalrodex.library.livedata

import android.location.Location
import de.dalrodex.library.model.Point

class CommonLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Double,

    val accuracy: Double,

    val type: String = "REGULAR",
    val bearing: Float = 161616f,
) {

    override fun toString(): String {
        return "$type : (" +
                "$latitude | $longitude | $altitude | $accuracy | $bearing)"
    }

    /**
     * The point's x is read as longitude and its y as latitude.
     */
    fun distanceTo(point: Point): Float {
        // The provider name is only a label the constructor requires; it does not affect
        // distanceTo.
        val currentLocation = Location("NULL")
        currentLocation.longitude = longitude
        currentLocation.latitude = latitude
        val location = Location("NULL")
        location.longitude = point.x
        location.latitude = point.y
        return currentLocation.distanceTo(location)
    }


    fun distanceTo(loc: CommonLocation): Float {
        val currentLocation = Location("NULL")
        currentLocation.longitude = longitude
        currentLocation.latitude = latitude
        val location = Location("NULL")
        location.longitude = loc.longitude
        location.latitude = loc.latitude
        return currentLocation.distanceTo(location)
    }
}
