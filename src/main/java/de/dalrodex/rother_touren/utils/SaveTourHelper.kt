/*
 * Turns an imported GPX file or a recorded track into local database rows: track points, POIs with
 * image content, and a `Tour` that references them through a negative id. Each save picks its new
 * id just below the table's current minimum id. A minimum of -1003 yields -1004, and a
 * non-negative minimum yields -1000. Points and POIs are written before the `Tour` row. The tour's
 * start point is the first track point, or 16.0 for each coordinate when there are none.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context
import android.location.Location

import de.dalrodex.rother_touren.database.RotherDatabase
import de.dalrodex.rother_touren.model.Content
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.network.enums.TourDifficulty
import de.dalrodex.rother_touren.recording.RecordedTrack
import de.dalrodex.rother_touren.recording.gpx.Gpx
import de.dalrodex.rother_touren.recording.gpx.GpxPoi

import java.util.Date

object SaveTourHelper {
    fun saveImportedTour(gpx: Gpx, tourName: String): Int {
        // Save Tour
        val dao = RotherDatabase.dbInstance!!.tourDao()
        val minid = dao.minId
        val newid = if (minid < 0) {
            minid - 1
        } else { -1000
        }

        // Captures the first track point across all treks and segments, for use as the tour's
        // start point.
        var mo: Gpx.GpxTrekPoint? = null
        val pointsToSave = mutableListOf<Point>()
        gpx.treks.forEach {
            it.trekSegments.forEach {
                it.trekPoints.forEach {
                    if (mo == null) mo = it

                    // A missing or non-positive timestamp is replaced by the current time.
                    val time = if (it.timestamp != null && it.timestamp!! > 0)
                        Date(it.timestamp!!)
                    else
                        Date()
                    pointsToSave.add(Point(
                            0,
                            it.latitude,
                            it.longitude,
                            it.ele ?: 0.0,
                            DateTimeUtil.dateToString(time),
                            newid))
                }
            }
        }

        gpx.pois.forEach {
            // Each POI gets its own id from the POI table, separate from the tour id. `savePoi`
            // skips a POI and writes nothing if its latitude, longitude or altitude is null.
            savePoi("", it, newid)
        }

        RotherDatabase.dbInstance!!.pointDao().insert(*pointsToSave.toTypedArray())

        // Distance falls back to the sum of point-to-point metres. Duration falls back to that
        // distance divided by 1.38889, so 5000 m gives 3599.
        val tour = Tour(newid,
                DateTimeUtil.dateToString(Date()),
                "", tourName, "user", "",
                Point(0, mo?.latitude ?: 16.0, mo?.longitude ?: 16.0, mo?.ele ?: 16.0, "", 0),
                if (gpx.distance != null) gpx.distance.toDouble() else getTotalDistance(pointsToSave),
                if (gpx.duration != null) gpx.duration.toInt() else (getTotalDistance(pointsToSave) / 1.38889).toInt(),
                false, "", "",
                listOf(), 0.0, 0.0, 0.0, 0, 0, "",
                TourDifficulty.MEDIUM,
                0, false, true)
        dao.insert(tour)

        return newid
    }

    /**
     * `x` is treated as longitude and `y` as latitude. The result is `Location.distanceTo` in
     * metres, ignoring elevation. "NULL" is only the provider label.
     */
    fun Point.distanceTo(point: Point): Float {
        val location = Location("NULL").apply {
            longitude = this@distanceTo.x
            latitude = this@distanceTo.y
        }
        return location.distanceTo(Location("NULL").apply {
            longitude = point.x
            latitude = point.y
        })
    }

    /**
     * Sums the legs between consecutive points. Zero or one point gives 0.0. Three points A, B and
     * C give AB + BC.
     */
    private fun getTotalDistance(points: List<Point>): Double {
        if (points.isEmpty()) return 0.0

        var last = points.first()
        var totalDistance = 0.0
        points.forEachIndexed { i, point ->
            if (i > 0) {
                totalDistance += last.distanceTo(point)
                // `last` must advance after each leg, or every distance would be measured from the
                // first point.
                last = point

            }
        }
        return totalDistance
    }

    fun saveRecordedTour(context: Context, track: RecordedTrack, tourName: String = "test") {
        val dao = RotherDatabase.dbInstance!!.tourDao()
        // Save Tour
        val minid = dao.minId
        val newid = if (minid < 0) {
            minid - 1
        } else {
            -1000
        }

        // Change Ids of POIs
        val poiDao = RotherDatabase.dbInstance!!.poiDao()
        // Reloads the track's POIs by their keys, points them at the new tour id and writes them
        // back.
        val pois = poiDao.load(track.pois.map { it.key }).toTypedArray()
        pois.forEach { it.tourId = newid }
        poiDao.insert(*pois)

        var mo: Gpx.GpxTrekPoint? = null
        val pointsToSave = mutableListOf<Point>()
        track.segments.forEach {
            it.trekPoints.forEach {
                if (mo == null) mo = it

                pointsToSave.add(Point(
                        0,
                        it.latitude,
                        it.longitude,
                        it.ele,
                        DateTimeUtil.dateToString(Date(it.timestamp!!)),
                        newid))
            }
        }
        RotherDatabase.dbInstance!!.pointDao().insert(*pointsToSave.toTypedArray())

        // Unlike the import path, distance and duration come straight from the track's totals.
        val tour = Tour(newid,
                DateTimeUtil.dateToString(Date()),
                "", tourName, "user", "",
                Point(0, mo?.latitude ?: 16.0, mo?.longitude ?: 16.0, mo?.ele ?: 16.0, "", 0),
                track.totalDistance,
                track.totalDuration.toInt(),
                false, "", "",
                listOf(), 0.0, 0.0, 0.0, 0, 0, "",
                TourDifficulty.MEDIUM,
                0, false, true
        )
        dao.insert(*arrayOf<Tour>(tour))

    }

    /**
     * Wraps a platform `Location` in a `GpxPoi` named "Foto" and delegates. A null location is
     * passed through as null.
     */
    fun savePoi(photoPath: String, location: Location?, tourId: Int = 0): Poi? {
        return savePoi(photoPath, if (location != null) GpxPoi("").apply {
            latitude = location.latitude
            longitude = location.longitude
            name = "Foto"
        } else null, tourId)
    }

    /**
     * Returns null without writing anything unless latitude, longitude and altitude are all
     * present.
     */
    fun savePoi(photoPath: String, location: GpxPoi?, tourId: Int = 0): Poi? {
        val lat = location?.latitude
        val lon = location?.longitude
        val ele = location?.altitude
        if (lat == null || lon == null || ele == null) return null

        val dao = RotherDatabase.dbInstance!!.poiDao()
        // Save POI
        val minid = dao.minId
        // Uses the same minimum-minus-one scheme as tours, but over the POI table with `Long` ids.
        val newid = if (minid < 0) {
            minid - 1
        } else {
            -1000L
        }

        val poi = Poi(newid, DateTimeUtil.dateToString(Date()),
                "",
                216,
                Point(0, lat, lon, ele, "", 0),
                Content(true),
                location?.name ?: "Foto",
                "user",
                listOf(),
                0,
                photoPath,
                tourId)

        dao.insert(poi)

        val dao2 = RotherDatabase.dbInstance!!.richContentDao()
        // The image row is linked to the POI by `newid` and stores the same photo path.
        val image = RichContent(true, "image", "", "", "", "", 0, listOf(), 0, 0, 0, newid, false, photoPath)

        dao2.insert(image)

        return poi
    }
}
