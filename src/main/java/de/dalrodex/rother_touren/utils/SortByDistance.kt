package de.dalrodex.rother_touren.utils

import android.location.Location

import de.dalrodex.rother_touren.model.TourShorten

import java.util.Comparator

open class SortByDistance(private var gpsTracker: GPSTracker) : Comparator<TourShorten> {
    // Sorts tours in ascending order of their start point's distance
    // from the tracked position; unknown distances go last
    override fun compare(t1: TourShorten, t2: TourShorten): Int {

        val locA = Location("")
        locA.latitude = t1.startpoint.y
        locA.longitude = t1.startpoint.x
        locA.altitude = t1.startpoint.z

        val locB = Location("")
        locB.latitude = t2.startpoint.y
        locB.longitude = t2.startpoint.x
        locB.altitude = t2.startpoint.z

        // A missing distance becomes Float.MAX_VALUE so that tour sorts after every known one.
        val aDist = gpsTracker.getDistance(locA) ?: Float.MAX_VALUE
        val bDist = gpsTracker.getDistance(locB) ?: Float.MAX_VALUE

        // The distances are compared directly, so tours less than a metre apart are still ordered.
        return aDist.compareTo(bDist)
    }
}
