package de.dalrodex.library.utils

import android.location.Location
import de.dalrodex.library.livedata.CommonLocation
import de.dalrodex.library.model.TourShorten
import java.util.Comparator

/**
 * Sort tours from the closest to the farthest according to user position.
 */
class SortByDistance2(private val location: CommonLocation?) : Comparator<TourShorten> {

    override fun compare(t1: TourShorten, t2: TourShorten): Int {
        // Without a user position every pair compares equal, so the sort keeps the input order.
        if (location == null) return 0
        val locationEnd = Location("")
        locationEnd.latitude = location.latitude
        locationEnd.longitude = location.longitude

        val l1 = Location("")
        l1.latitude = t1.startpoint.y
        l1.longitude = t1.startpoint.x
        l1.altitude = t1.startpoint.z

        val l2 = Location("")
        l2.latitude = t2.startpoint.y
        l2.longitude = t2.startpoint.x
        l2.altitude = t2.startpoint.z

        // Distances are in meters and compared as floats, so even differences under one meter
        // order the tours.
        return locationEnd.distanceTo(l1).compareTo(locationEnd.distanceTo(l2))
    }
}
