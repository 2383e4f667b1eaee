/*
 * Feeds TachometerView gauges with current, maximum, remaining and percent values in three cases:
 * following a planned tour with a recorded track, a live recording, and a recorded tour measured
 * against a planned route. Progress along a route comes from snapping a location to its nearest
 * route point, summing the route's segment lengths up to that point and dividing by the route
 * length. Each setter branches on the gauge's tachometerType. The recording setters skip distance
 * and time gauges while RecordingManager reports no recording. Distances are computed in meters
 * through android.location.Location and shown in kilometers.
 */
package de.dalrodex.rother_touren.utils

import android.location.Location

import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.CommonLocation
import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.livedata.RecordedTour
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.recording.RecordedTrack
import de.dalrodex.rother_touren.recording.RecordingManager
import de.dalrodex.rother_touren.recording.gpx.Gpx
import de.dalrodex.rother_touren.views.TachometerView

import java.util.Date

import kotlin.math.ceil
import kotlin.math.max

object TachoUtils {
    /**
     * Distance threshold in meters for isTourCloseEnough; the comparison is strict, so exactly 100
     * m counts as too far.
     */
    val CLOSE_ENOUGH_METERS = 100

    // DO NOT override existing loc!!
    private fun getClosestPoint(loc: CommonLocation, points: List<Point>): Point {
        // This point is returned unchanged when points is empty; otherwise the first point with
        // the smallest distance wins, because a later tie is not strictly smaller.
        var closestPoint = Point(0, 0.0, 0.0, 0.0, "", 0)
        var minDistance = Float.MAX_VALUE
        points.forEach { point ->
            val distance = loc.distanceTo(point)
            if (distance < minDistance) {
                minDistance = distance
                closestPoint = point
            }
        }
        return closestPoint
    }

    fun getClosestPointIndex(loc: CommonLocation, points: List<Point>): Int {
        // -1 marks an empty route. indexOf matches by equality, so if the same point value appears
        // twice the first index is returned.
        if (points.isEmpty())
            return -1
        return points.indexOf(getClosestPoint(loc, points))
    }

    fun isTourCloseEnough(loc: CommonLocation, points: List<Point>): Boolean {
        // Measures only to the nearest route point, not to the lines between points, so a location
        // midway along a long segment can fail the 100 m test.
        return loc.distanceTo(getClosestPoint(loc, points)) < CLOSE_ENOUGH_METERS
    }

    /**
     * Point stores longitude in x and latitude in y; Location.distanceTo returns meters.
     */
    fun Point.distanceTo(point: Point): Float {
        val locIn = Location("NULL")
        locIn.longitude = this.x
        locIn.latitude = this.y

        val locOut = Location("NULL")
        locOut.longitude = point.x
        locOut.latitude = point.y
        return locIn.distanceTo(locOut)
    }

    /**
     * Route distance in meters from the first point to the point nearest loc, in route order. For
     * points A, B, C with A–B 50 m, B–C 30 m and loc nearest B, the loop adds 50 and stops at B.
     * points.first() throws on an empty list.
     */
    private fun getTourDoneMeters(loc: CommonLocation, points: List<Point>): Double {
        var meters = 0.0
        val closestPoint = getClosestPoint(loc, points)
        var previousPoint = points.first()
        points.forEachIndexed { index, point ->
            if (index > 0) {
                meters += previousPoint.distanceTo(point)
                previousPoint = point
            }
            // Stops at the first point equal to the nearest one; if none matches, the whole route
            // length is returned.
            if (point == closestPoint)
                return meters
        }
        return meters
    }

    /**
     * Fraction of the route done, e.g. 2500 m of 10000 m gives 0.25.
     */
    private fun getTourDoneRelative(loc: CommonLocation, points: List<Point>, totalMeters: Double): Double {
        return getTourDoneMeters(loc, points) / totalMeters
    }

    //+++++++++ tour tacho for distance/time/speed
    fun setDistanceTachoValuesForTour(tacho: TachometerView, loc: CommonLocation, points: List<Point>, totalTime: Int, totalMeters: Double, recordedTrack: RecordedTrack? = null) {
        // Without a recorded track no gauge is updated.
        if (recordedTrack == null)
            return

        when (tacho.tachometerType) {
            TachometerView.TachometerType.DISTANCE -> {
                val tourDoneRelative = getTourDoneRelative(loc, points, totalMeters)
                // Remaining route meters. Example: totalMeters 10000, done fraction 0.25 and 3000
                // m recorded give 7500 m remaining, a target of 10500 m and percent 28, shown as
                // 3, 10.5 and 7.5 km.
                val percentTour = (totalMeters - tourDoneRelative * totalMeters)
                val target = (recordedTrack.totalDistance + percentTour)
                val percent = ((recordedTrack.totalDistance / target) * 100).toInt()

                tacho.setValues(recordedTrack.totalDistance / 1000, target / 1000, (target - recordedTrack.totalDistance) / 1000, percent)
            }
            TachometerView.TachometerType.TIME -> {
                val tourDoneRelative = getTourDoneRelative(loc, points, totalMeters)
                // The time left is the planned totalTime scaled by the distance fraction, not by
                // elapsed time; e.g. 0.25 done of 3600 leaves 2700.
                val percentTour = (totalTime - tourDoneRelative * totalTime)
                val target = (recordedTrack.totalDuration + percentTour)
                val percent = ((recordedTrack.totalDuration / target) * 100).toInt()

                tacho.setValues(recordedTrack.totalDuration.toDouble(), target, target - recordedTrack.totalDuration, percent)
            }
            TachometerView.TachometerType.SPEED -> {
                val speeds = mutableListOf<Double>()
                recordedTrack.segments.forEach {
                    // One speed per pair of consecutive trek points within a segment; lastPoint is
                    // reset for each segment, so no speed spans the gap between segments.
                    var lastPoint: Gpx.GpxTrekPoint? = null
                    it.trekPoints.forEach { point ->
                        if (lastPoint != null) {
                            val d = getDistance(point, lastPoint!!)
                            // The timestamp difference is divided by 1000 before it divides the
                            // distance.
                            val dt = (point.timestamp - lastPoint!!.timestamp) / 1000.0
                            // Pairs with equal or backward timestamps are skipped, which avoids
                            // dividing by zero.
                            if (dt > 0) {
                                // Meters per second times 3.6 gives km/h; e.g. 50 m between
                                // timestamps 10000 ms apart is 5 m/s, or 18 km/h.
                                val speed = d / dt * 3.6
                                speeds.add(speed)
                                Logger.logDebug("speed: $d m / ${dt} s, $speed km/h (from ${speeds.size})")
                            }
                        }
                        lastPoint = point
                    }
                }
                // seg, first and start are null when the track has no segment or the first
                // segment has no points.
                val seg = recordedTrack.segments.firstOrNull()
                val first = seg?.trekPoints?.firstOrNull()
                val start = first?.timestamp
                // no speed values yet (fewer than two trek points)
                val max = speeds.max() ?: return
                if (speeds.size > 0) {
                    // Shows the latest speed, the peak, the mean and the latest speed as a percent
                    // of the peak.
                    tacho.setValues(speeds.last(), max, speeds.average(), ((speeds.last() / max) * 100).toInt())
                }
            }
        }
    }
    fun getDistance(p1: Gpx.GpxTrekPoint, p2: Gpx.GpxTrekPoint): Double {
        return getDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude)
    }

    // returns result in M
    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val loc1 = Location("")
        loc1.latitude = lat1
        loc1.longitude = lng1

        val loc2 = Location("")
        loc2.latitude = lat2
        loc2.longitude = lng2

        // Location.distanceTo returns a Float in meters; it is widened to Double for the speed
        // arithmetic.
        return loc1.distanceTo(loc2).toDouble()
    }

    //+++++++++ tour recording tacho for distance/time/speed
    fun setTachoValuesForRecording(tacho: TachometerView, startedTime: Long) {
        // When no recording runs, only a speed gauge is still updated.
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED)
            return

        when (tacho.tachometerType) {
            TachometerView.TachometerType.DISTANCE -> {
                // Current and maximum are both the distance so far, so the gauge shows full with
                // nothing remaining.
                val dist = RecordingManager.getTotalDistance() / 1000.0
                tacho.setValues(dist, dist, 0.0, 100)
            }
            TachometerView.TachometerType.TIME -> {
                // startedTime is taken as epoch milliseconds, since it is subtracted from
                // Date().time; the result is in seconds.
                val time = (Date().time - startedTime) / 1000.0
                tacho.setValues(time, time, 0.0, 100)
            }
            TachometerView.TachometerType.SPEED -> {
                val speed = AppLiveData.locationLiveData.speed
                // The current speed as a percent of the peak, e.g. max 9 and last 5 give 55.
                val percent = if (speed.last == 0.0) 0 else ((speed.last / speed.max) * 100).toInt()
                // Here setValues receives average, last and max in that order, while the percent
                // still relates last to max.
                tacho.setValues(speed.average, speed.last, speed.max, percent)
            }
        }
    }

    //+++++++++ scheduled:recording tacho for distance/time/speed
    fun setTachoValues2(tacho: TachometerView, recTour: RecordedTour) {
        // Same gate as setTachoValuesForRecording; the values come straight from the RecordedTour.
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED)
            return

        when (tacho.tachometerType) {
            // distanceSoFarM is converted from meters to kilometers; the time gauge gets elapsed
            // seconds.
            TachometerView.TachometerType.DISTANCE -> tacho.setValues(recTour.distanceSoFarM / 1000)
            TachometerView.TachometerType.TIME -> tacho.setValues(recTour.timeElapsedSec.toDouble())
            TachometerView.TachometerType.SPEED -> {
                tacho.setValues(recTour.averageSpeed, recTour.actualSpeed, recTour.maxSpeed)
            }
        }
    }

    //+++++++++ scheduled:recording tacho for distance/time/speed
    fun setTachoValues3(tacho: TachometerView, recTour: RecordedTour, tour: Tour, routePoints: List<Point>) {
        // only init distance/time values in case no recording is in progress
        if (!RecordingManager.isRecordingInProgress() && tacho.tachometerType != TachometerView.TachometerType.SPEED) {
            // Without a recording, distance and time gauges show only the planned tour total as
            // maximum, with no current value or target.
            when (tacho.tachometerType) {
                TachometerView.TachometerType.DISTANCE -> tacho.setValues(null, tour.distance / 1000, null)   // restIstValue, maxValue, target
                TachometerView.TachometerType.TIME -> tacho.setValues(null, tour.duration.toDouble(), null)
                TachometerView.TachometerType.SPEED -> tacho.setValues(null, null, null)
            }
        } else {
            // Reached while recording, or for a speed gauge at any time.
            when (tacho.tachometerType) {
                TachometerView.TachometerType.DISTANCE -> {
                    // get done-state from last recorded point
                    val tourDoneRelative = if (recTour.points.isEmpty())
                        0.0
                    else
                        getTourDoneRelative(CommonLocation(recTour.points.last().latitude, recTour.points.last().longitude, recTour.points.last().altitude, 0.0, 10.0), routePoints, tour.distance)

                    // end = traveled distance so far + remaining distance based on original distance value
                    val maxVal = recTour.distanceSoFarM + (tour.distance * (1 - tourDoneRelative))
                    // Example: a 10000 m tour, a last point 0.4 along the route and 5000 m
                    // recorded leave 6000 m, so maxVal is 11000 and the gauge maximum is 11 km.
                    // The current value rounds up to whole kilometers, so 4200 m shows as 5. The
                    // maximum never drops below the planned distance.
                    tacho.setValues(ceil(recTour.distanceSoFarM / 1000), max(maxVal, tour.distance) / 1000, (tour.distance * (1 - tourDoneRelative)) / 1000, (tourDoneRelative * 100).toInt())   // restIstValue, maxValue, target
                }
                TachometerView.TachometerType.TIME -> {
                    // get done-state from last recorded point
                    val tourDoneRelative = if (recTour.points.isEmpty())
                        0.0
                    else
                        getTourDoneRelative(CommonLocation(recTour.points.last().latitude, recTour.points.last().longitude, recTour.points.last().altitude, 0.0, 10.0), routePoints, tour.distance)

                    // The done fraction is measured by distance along the route, then applied to
                    // the planned duration.
                    val restIstValue = (tour.duration * (1 - tourDoneRelative))
                    // end = elapsed time so far + remaining time based on original duration value
                    val maxVal = max((recTour.timeElapsedSec + restIstValue), tour.duration.toDouble())
                    // Example: duration 3600, done 0.25 and 1200 elapsed give 2700 remaining and a
                    // maximum of max(3900, 3600) = 3900, at 25 percent.
                    tacho.setValues(recTour.timeElapsedSec.toDouble(), maxVal, restIstValue, (tourDoneRelative * 100).toInt())
                }
                TachometerView.TachometerType.SPEED -> {
                    // Speed values pass through unchanged, in the same order as in
                    // setTachoValues2.
                    tacho.setValues(recTour.averageSpeed, recTour.actualSpeed, recTour.maxSpeed)
                }
            }
        }
    }
}
