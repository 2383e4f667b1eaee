/*
 * Holds the running statistics of one recorded tour (elapsed seconds, distance, speed samples,
 * points of interest and track points) and derives average, current and maximum speed from the
 * speed list. A tour is either rebuilt from a stored track by the companion factory or advanced
 * one location at a time by cloneFromNewLocation, which returns an instance with updated totals.
 * Private fields keep the last fix and pause timing, so recordingPaused must precede
 * recordingContinued for the next update to subtract the pause.
 */
package de.dalrodex.library.livedata

import android.location.Location

import de.dalrodex.library.recording.RecordedTrack
import de.dalrodex.library.recording.gpx.Gpx

import java.util.Date

data class RecordedTour (
        val timeElapsedSec: Long = 0,
        val distanceSoFarM: Double = 0.0,
        private val speeds: List<Double> = emptyList(),
        val pois: Map<Long, Location> = mutableMapOf(),
        val points: MutableList<Location> = mutableListOf()
) {

    private var lastTimeSec: Long? = null   // epoch
    private var lastLocation: Location? = null
    private var pausedFrom: Long = 0 // epoch
    private var pausedFor: Long = 0 // duration

    companion object {

        /**
         * Rebuilds a tour from stored segments, multiplying each speed by 3.6 (m/s to km/h); the
         * first point of each segment adds no speed sample, so a segment of 4 points contributes
         * 3.
         */
        fun createNewFromRecordedTrack(track: RecordedTrack): RecordedTour {
            var lastTimeSec: Long? = null
            val points = mutableListOf<Location>()
            val speeds = mutableListOf<Double>()
            track.segments.forEach { segment ->
                var lastPoint: Gpx.GpxTrekPoint? = null
                segment.trekPoints.forEach { p ->
                    if (lastPoint != null) {
                        speeds.add(p.speed * 3.6)
                    }
                    lastTimeSec = p.timestamp
                    val loc = Location("")
                    loc.latitude = p.latitude
                    loc.longitude = p.longitude
                    loc.altitude = p.ele
                    loc.speed = (p.speed * 3.6).toFloat()
                    points.add(loc)
                    lastPoint = p
                }
            }

            return RecordedTour(
                    timeElapsedSec = track.totalDuration,
                    distanceSoFarM = track.totalDistance,
                    speeds = speeds,
                    pois = track.pois,
                    points = points
            ).also {
                // Seeding the last fix and time lets the next live location extend distance and
                // time instead of becoming a fresh baseline.
                if (points.isNotEmpty()) it.lastLocation = points.last()
                it.lastTimeSec = lastTimeSec
            }
        }
    }

    fun cloneFromNewLocation(loc: Location?, firstPoint: Boolean): RecordedTour {
        loc ?: return this
        val now = Date().time
        // With no previous fix the location only becomes the baseline: this same object is
        // returned and no time, distance or speed is added.
        if (lastTimeSec == null || lastLocation == null) {
            lastTimeSec = now
            lastLocation = loc
            points.add(loc)
            return this
        }

        // Whole seconds by integer division, minus any pause: 5000 ms since the last fix with a
        // 2000 ms pause adds 3 s; pausedFor is cleared so a pause is subtracted once.
        val newTime = timeElapsedSec + (now - lastTimeSec!! - pausedFor) / 1000
        val newDistance = distanceSoFarM + lastLocation!!.distanceTo(loc)
        lastTimeSec = now
        pausedFor = 0
        lastLocation = loc
        points.add(loc)
        // The new instance shares the same points list but gets a new speeds list, and its pause
        // fields start at zero.
        return RecordedTour(
                timeElapsedSec = newTime,
                distanceSoFarM = newDistance,
                speeds = speeds + (loc.speed * 3.6),
                pois = pois,
                points = points
        ).also {
            it.lastTimeSec = now
            it.lastLocation = loc
        }
    }

    val averageSpeed: Double
        get() = if (speeds.isEmpty()) 0.0 else speeds.average()

    val actualSpeed: Double
        get() = if (speeds.isEmpty()) 0.0 else speeds.last()

    val maxSpeed: Double
        get() = if (speeds.isEmpty()) 0.0 else speeds.max() ?: 0.0

    fun recordingPaused(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingPaused()")
        pausedFrom = Date().time
        return this;
    }

    fun recordingContinued(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingContinued()")
        if (pausedFrom != 0L) pausedFor = Date().time - pausedFrom
        pausedFrom = 0;
        return this;
    }

    fun recordingReset(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingReset()")
        return RecordedTour()
    }


}
