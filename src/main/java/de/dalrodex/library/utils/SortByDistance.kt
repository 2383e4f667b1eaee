package de.dalrodex.library.utils

import android.location.Location
import de.dalrodex.library.model.TourShorten
import java.util.Comparator

open class SortByDistance(private var gpsTracker: GPSTracker) : Comparator<TourShorten> {

    override fun compare(t1: TourShorten, t2: TourShorten): Int {
        val l1 = Location("")
        l1.latitude = t1.startpoint.y
        l1.longitude = t1.startpoint.x
        l1.altitude = t1.startpoint.z

        val l2 = Location("")
        l2.latitude = t2.startpoint.y
        l2.longitude = t2.startpoint.x
        l2.altitude = t2.startpoint.z

        // A start point with no distance from the tracker is treated as farthest, so it sorts
        // after every known distance.
        val f1 = gpsTracker.getDistance(l1) ?: Float.MAX_VALUE
        val f2 = gpsTracker.getDistance(l2) ?: Float.MAX_VALUE

        // The distances in meters are compared directly, so tours whose distances differ by less
        // than one meter still keep a consistent order.
        return f1.compareTo(f2)
    }
}
