package de.dalrodex.rother_touren.utils

import android.location.Location

import de.dalrodex.rother_touren.livedata.CommonLocation
import de.dalrodex.rother_touren.model.TourShorten

import java.util.Comparator

class SortByDistance2(private val location: CommonLocation?) : Comparator<TourShorten> {
    // Sorts tours in ascending order of their start point's distance
    // from the given location; without a location all tours are equal
    override fun compare(t1: TourShorten, t2: TourShorten): Int {
        // With no location every pair compares equal, so a stable sort keeps the input order.
        return if (location == null) 0 else {
            val locMy = Location("")
            locMy.latitude = location.latitude
            locMy.longitude = location.longitude

            val locA = Location("")
            locA.latitude = t1.startpoint.y
            // The start point stores longitude in x and latitude in y, with altitude in z.
            locA.longitude = t1.startpoint.x
            locA.altitude = t1.startpoint.z

            val locB = Location("")
            locB.latitude = t2.startpoint.y
            locB.longitude = t2.startpoint.x
            locB.altitude = t2.startpoint.z

            // Distances are in metres from the given location; only latitude and longitude of that
            // location are set.
            val aDist = locMy.distanceTo(locA)
            val bDist = locMy.distanceTo(locB)

            // Distances are compared exactly, so only equal distances tie.
            return aDist.compareTo(bDist)
        }
    }
}
