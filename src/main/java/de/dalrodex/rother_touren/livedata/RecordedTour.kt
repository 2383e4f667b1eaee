/*
 * Holds the running totals of a recorded tour: elapsed seconds, distance in meters and a list of
 * speeds from which average, current and maximum speed are derived. Each new location yields a new
 * tour with updated totals, while the points list is shared and grown in place across those tours.
 * Pause and continue set a paused span that is removed from the next time step. A tour can also be
 * rebuilt from a stored recorded track.
 */
package de.dalrodex.rother_touren.livedata

import android.location.Location
import de.dalrodex.rother_touren.recording.RecordedTrack
import de.dalrodex.rother_touren.recording.gpx.Gpx
import java.util.Date

data class RecordedTour(
    val timeElapsedSec: Long = 0,
    val distanceSoFarM: Double = 0.0,
    private val speeds: List<Double> = listOf(),
    val pois: Map<Long, Location> = mutableMapOf(),
    val points: MutableList<Location> = mutableListOf()
) {

    /**
     * These are per-instance fields and not part of the data class copy. A new tour made from a
     * location is given the last time and position, so its next location adds to the totals.
     */
    private var lastTimeSec: Long? = null
    private var lastLocation: Location? = null
    private var pausedFor: Long = 0
    private var pausedFrom: Long = 0

    val averageSpeed: Double
        get() = if (speeds.isEmpty()) {
            0.0
        } else {
            speeds.average()
        }

    val actualSpeed: Double
        get() = if (speeds.isEmpty()) {
            0.0
        } else {
            speeds.last()
        }

    val maxSpeed: Double
        get() = if (speeds.isEmpty()) {
            0.0
        } else {
            speeds.max() ?: 0.0
        }

    /**
     * The first location only stores time and position on this instance and leaves the totals as
     * they are. A later one takes the time since the last location minus any pause: last 10_000
     * ms, now 25_000 ms and paused 5_000 ms give 10 s. It adds the meters from the previous
     * position and appends the speed in km/h, so 2.5 m/s becomes 9.0. A null location returns this
     * unchanged.
     */
    fun cloneFromNewLocation(loc: Location?, firstPoint: Boolean): RecordedTour {
        if (loc != null) {
            val now = Date().time
            if (lastTimeSec == null || lastLocation == null) {
                lastTimeSec = now
                lastLocation = loc
                points.add(loc)
            } else {
                val timeDiff = (now - lastTimeSec!! - pausedFor) / 1000
                val distDiff = lastLocation!!.distanceTo(loc)
                lastTimeSec = now
                pausedFor = 0
                lastLocation = loc
                points.add(loc)
                return RecordedTour(
                    timeElapsedSec + timeDiff,
                    distanceSoFarM + distDiff,
                    speeds + (loc.speed * 3.6),
                    pois,
                    points
                ).also {
                    // The new tour keeps this time and position, so the following location is
                    // measured from here.
                    it.lastTimeSec = now
                    it.lastLocation = loc
                }
            }
        }

        return this
    }

    fun recordingPaused(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingPaused()")
        pausedFrom = Date().time
        return this
    }

    fun recordingContinued(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingContinued()")
        if (pausedFrom != 0L) {
            // Overwrites rather than adds: a pause at 40_000 ms and a continue at 52_000 ms give
            // 12_000 ms, which is taken off the next interval once and then cleared.
            pausedFor = Date().time - pausedFrom
        }
        pausedFrom = 0
        return this
    }

    fun recordingReset(): RecordedTour {
        Logger.logDebug("RecordedTour::recordingReset()")
        return RecordedTour()
    }

    companion object{
        fun createNewFromRecordedTrack(track: RecordedTrack): RecordedTour {
            val list = mutableListOf<Location>()
            var time: Long? = null
            val speeds = mutableListOf<Double>()

            for (s in track.segments) {
                var prevPoint: Gpx.GpxTrekPoint? = null
                for (p in s.trekPoints) {
                    // The first point of each segment adds no speed, so each segment gives one
                    // speed fewer than its points.
                    if (prevPoint != null) {
                        speeds.add(p.speed * 3.6)
                    }
                    time = p.timestamp
                    list.add(Location("").also {
                        it.latitude = p.latitude
                        it.longitude = p.longitude
                        it.altitude = p.ele
                        it.speed = (p.speed * 3.6).toFloat()
                    })

                    prevPoint = p
                }
            }

            return RecordedTour(track.totalDuration, track.totalDistance, speeds, track.pois, list).also {
                if (list.isNotEmpty()) {
                    it.lastLocation = list.last()
                }
                // Null when the track has no points, so the next location is then handled as a
                // first point.
                it.lastTimeSec = time
            }
        }
    }
}
