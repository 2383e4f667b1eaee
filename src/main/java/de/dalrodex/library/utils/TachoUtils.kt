/*
 * Computes what a TachometerView shows for distance, time or speed, either against a planned route
 * or for a free recording. Route progress starts from the route point nearest a location. Segment
 * lengths from the first point up to that point, divided by the route total, give a covered
 * fraction. That fraction is scaled onto the planned distance or duration and combined with
 * recorded values, and the result goes to the tacho through setValues.
 */
package de.dalrodex.library.utils

import android.location.Location
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.CommonLocation
import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.livedata.RecordedTour
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.Tour
import de.dalrodex.library.recording.RecordedTrack
import de.dalrodex.library.recording.RecordingManager
import de.dalrodex.library.recording.gpx.Gpx
import de.dalrodex.library.views.TachometerView
import java.util.Date
import kotlin.math.ceil

object TachoUtils {

    var CLOSE_ENOUGH_METERS = 100
        private set

    /**
     * Empty input gives -1; otherwise indexOf returns the first index equal to the nearest point,
     * so an earlier duplicate wins.
     */
    fun getClosestPointIndex(loc: CommonLocation, points: List<Point>): Int {
        if (points.isEmpty()) return -1
        return points.indexOf(getClosestPoint(loc, points))
    }

    /**
     * Linear scan where the strict comparison keeps the first of several equally near points; with
     * an empty list the placeholder point is returned.
     */
    private fun getClosestPoint(loc: CommonLocation, points: List<Point>): Point {
        var closestPoint: Point = Point(0, 0.0, 0.0, 0.0, "", 0)
        var shortestDistance = Float.MAX_VALUE

        for (point in points) {

            val distanceToUser = loc.distanceTo(point)
            if (distanceToUser < shortestDistance) {
                shortestDistance = distanceToUser
                closestPoint = point
            }
        }
        return closestPoint
    }

    /**
     * True when the nearest route point is strictly closer than CLOSE_ENOUGH_METERS, so with 100 a
     * distance of 99.9 m passes and 100 m fails.
     */
    fun isTourCloseEnough(loc: CommonLocation, points: List<Point>) =
            loc.distanceTo(getClosestPoint(loc, points)) < CLOSE_ENOUGH_METERS


    /**
     * Uses x as longitude and y as latitude; z is left out, so height differences do not count.
     */
    fun Point.distanceTo(point: Point): Float {
        val loc1 = Location("NULL").apply {
            longitude = this@distanceTo.x
            latitude = this@distanceTo.y
        }
        val loc2 = Location("NULL").apply {
            longitude = point.x
            latitude = point.y
        }
        return loc1.distanceTo(loc2)
    }

    /**
     * Adds each segment length before testing for the nearest point, so the segment ending there
     * counts. Example: legs A-B 100 m and B-C 50 m with C nearest give 150, and with A nearest 0.
     * An empty list throws at first().
     */
    private fun getTourDoneMeters(loc: CommonLocation, points: List<Point>): Double {
        val closestPoint = getClosestPoint(loc, points)
        var previousPoint = points.first()
        var distanceTraveled = 0.0
        for ((index, point) in points.withIndex()) {
            if (index > 0) {
                distanceTraveled += previousPoint.distanceTo(point)
                previousPoint = point
            }
            if (point == closestPoint) return distanceTraveled
        }
        return distanceTraveled
    }

    /**
     * Example: 150 m of a 300 m route gives 0.5; a zero total gives an infinite or NaN value.
     */
    private fun getTourDoneRelative(loc: CommonLocation, points: List<Point>, totalMeters: Double): Double {
        return getTourDoneMeters(loc, points) / totalMeters
    }

    fun setDistanceTachoValuesForTour(tacho: TachometerView, loc: CommonLocation, points: List<Point>,
                                      totalTime: Int, totalMeters: Double, recordedTrack: RecordedTrack? = null) {
        if (recordedTrack == null) return
        when (tacho.tachometerType) {
            TachometerView.TachometerType.DISTANCE -> {
                // This is the covered fraction; the next lines turn it into meters still ahead.
                val remainingRelative = getTourDoneRelative(loc, points, totalMeters)
                val distanceSoFar = recordedTrack.totalDistance
                val distanceRemaining = totalMeters - (remainingRelative * totalMeters)
                // Example: 10000 m total, fraction 0.4 and 5000 m recorded give 6000 m remaining,
                // scale 11000 m, and values 5.0, 11.0, 6.0 km at 45 percent.
                val scaleMax = distanceRemaining + distanceSoFar
                tacho.setValues(distanceSoFar / 1000, scaleMax / 1000, (scaleMax - distanceSoFar) / 1000,
                        (distanceSoFar / scaleMax * 100).toInt())
            }
            TachometerView.TachometerType.TIME -> {

                // The covered fraction is measured along the route by distance and then applied to
                // totalTime to estimate the time still ahead.
                val remainingRelative = getTourDoneRelative(loc, points, totalMeters)
                val distanceSoFar = recordedTrack.totalDuration.toDouble()
                val distanceRemaining = totalTime - (remainingRelative * totalTime)
                val scaleMax = distanceRemaining + distanceSoFar

                tacho.setValues(distanceSoFar, scaleMax, scaleMax - distanceSoFar,
                        (distanceSoFar / scaleMax * 100).toInt())

            }
            TachometerView.TachometerType.SPEED -> {

                // lastPoint restarts at null for each segment, so no speed spans two segments. A
                // point not later than its predecessor adds no sample but still becomes the next
                // reference.
                val speedsAverageKmh = ArrayList<Double>()
                for (segment in recordedTrack.segments) {
                    var lastPoint: Gpx.GpxTrekPoint? = null
                    for (point in segment.trekPoints) {
                        lastPoint?.takeIf { point.timestamp > it.timestamp }?.let {
                            val distanceDiff = getDistance(point, it)
                            // The timestamps are in milliseconds; the difference is taken in seconds.
                            val timeDiffMs = (point.timestamp - it.timestamp) / 1000.0
                            // Meters per second times 3.6 gives km/h, so 50 m in 10 s is 18 km/h.
                            val speedKmh = (distanceDiff / timeDiffMs) * 3.6
                            speedsAverageKmh.add(speedKmh)
                            Logger.logDebug("speed: $distanceDiff m / $timeDiffMs s, $speedKmh km/h (from ${speedsAverageKmh.size})")

                        }
                        lastPoint = point
                    }
                }

                // Without samples the tacho is left unchanged; otherwise it gets the mean, latest
                // and highest speed, plus the latest as a percent of the highest.
                if (speedsAverageKmh.size > 0) {
                    val maxSpeedKmh = speedsAverageKmh.max()!!
                    tacho.setValues(speedsAverageKmh.average(), speedsAverageKmh.last(), maxSpeedKmh,
                            (speedsAverageKmh.last() / maxSpeedKmh * 100).toInt())
                }
            }
        }
    }

    fun getDistance(p1: Gpx.GpxTrekPoint, p2: Gpx.GpxTrekPoint): Double {
        return getDistance(p1.latitude!!, p1.longitude!!, p2.latitude!!, p2.longitude!!)
    }

    /**
     * return in m
     */
    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val start = Location("")
        start.latitude = lat1
        start.longitude = lng1

        val end = Location("")
        end.latitude = lat2
        end.longitude = lng2

        return start.distanceTo(end).toDouble()
    }


    /**
     * Set the values for tacho based on type and recording
     * @param tacho
     * @param startedTime Start of recording
     */
    fun setTachoValuesForRecording(tacho: TachometerView, startedTime: Long) {
        // Without a running recording only the speed tacho is updated; setTachoValues2 gates the
        // same way.
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED) return

        when (tacho.tachometerType) {
            TachometerView.TachometerType.DISTANCE -> {
                // No target exists here, so the current value doubles as the scale maximum, with
                // zero remaining and 100 percent.
                val valueKm = RecordingManager.getTotalDistance() / 1000.0
                tacho.setValues(valueKm, valueKm, 0.0, 100)
            }
            TachometerView.TachometerType.TIME -> {
                val timeRecorded = (Date().time - startedTime) / 1000.0
                tacho.setValues(timeRecorded, timeRecorded, 0.0, 100)
            }
            TachometerView.TachometerType.SPEED -> {
                val speed = AppLiveData.locationLiveData.speed
                tacho.setValues(speed.average, speed.last, speed.max,
                        if (speed.max == 0.0) 0 else ((speed.last / speed.max * 100).toInt()))
            }
        }
    }


    /**
     * Set the values for tacho based on type
     * @param tacho
     */
    fun setTachoValues2(tacho: TachometerView, recTour: RecordedTour) {
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED) return

        when (tacho.tachometerType) {
            TachometerView.TachometerType.DISTANCE -> {
                // TODO: Change to Percentage??
                tacho.setValues(recTour.distanceSoFarM / 1000.0)
            }
            TachometerView.TachometerType.TIME -> {
                // TODO: Change to percentage?
                tacho.setValues(recTour.timeElapsedSec.toDouble())
            }
            TachometerView.TachometerType.SPEED -> {
                tacho.setValues(recTour.averageSpeed, recTour.actualSpeed, recTour.maxSpeed)
            }
        }
    }


    /**
     * Set the values for tacho based on type
     * @param tacho Tachometer
     * @param recTour Recording Data
     * @param tour Downloaded Tour
     * @param routePoints List of points for proximity
     */
    fun setTachoValues3(tacho: TachometerView, recTour: RecordedTour, tour: Tour, routePoints: List<Point>) {
        // When not recording and the tacho shows distance or time, the planned tour total becomes
        // the scale maximum and the other slots are cleared with null.
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED) {

            when (tacho.tachometerType) {
                TachometerView.TachometerType.DISTANCE -> {
                    tacho.setValues(null, (tour.distance + 0) / 1000, null)
                }
                TachometerView.TachometerType.TIME -> {
                    tacho.setValues(null, (tour.duration + 0).toDouble(), null)
                }
                TachometerView.TachometerType.SPEED -> {
                    // TODO: clear, but always reselected
                    tacho.setValues(null, null, null)
                }
            }
            return
        }

        when (tacho.tachometerType) {
            // With no recorded points the fraction is 0, so the whole tour distance counts as
            // remaining.
            TachometerView.TachometerType.DISTANCE -> {
                // TODO: Change to Percentage??
                val remainingDistance =
                        if (recTour.points.isNotEmpty()) getTourDoneRelative(CommonLocation(recTour.points.last().latitude,
                                recTour.points.last().longitude, recTour.points.last().altitude, 0.0, 10.0), routePoints,
                                tour.distance.toDouble()) else 0.0

                val distanceSoFar = recTour.distanceSoFarM
                val distanceRemaining = tour.distance * (1 - remainingDistance)
                val scaleMax = distanceRemaining + distanceSoFar
                // The scale never falls below the tour distance. Example: 8000 m tour, fraction
                // 0.25 and 3000 m recorded give 6000 remaining and scale 9000; with 1000 m
                // recorded, 7000 is raised to 8000.
                val validScaleMax = Math.max(scaleMax, tour.distance.toDouble())
                // Distance so far is rounded up to whole kilometers; the percent is the route
                // fraction, not progress along the scale.
                tacho.setValues(ceil(distanceSoFar / 1000), validScaleMax / 1000, distanceRemaining / 1000,
                        (remainingDistance * 100).toInt())
            }
            // The fraction is computed against tour distance and applied to duration. Example:
            // duration 3600, fraction 0.5 and 1200 elapsed give 1800 remaining and a sum of 3000,
            // raised to 3600, at 50 percent.
            TachometerView.TachometerType.TIME -> {
                // TODO: Change to percentage?
                val remainingDuration =
                        if (recTour.points.isNotEmpty()) getTourDoneRelative(CommonLocation(recTour.points.last().latitude,
                                recTour.points.last().longitude, recTour.points.last().altitude, 0.0, 10.0), routePoints,
                                tour.distance.toDouble()) else 0.0

                val timeSoFar = recTour.timeElapsedSec
                val durationRemaining = tour.duration * (1 - remainingDuration)
                val scaleMax = durationRemaining + timeSoFar
                val validScaleMax = Math.max(scaleMax, tour.duration.toDouble())
                tacho.setValues(timeSoFar.toDouble(), validScaleMax, durationRemaining, (remainingDuration * 100).toInt())
            }
            TachometerView.TachometerType.SPEED -> {
                tacho.setValues(recTour.averageSpeed, recTour.actualSpeed, recTour.maxSpeed)
            }
        }
    }
}
