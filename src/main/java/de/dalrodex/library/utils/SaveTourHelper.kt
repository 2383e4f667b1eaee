/*
 * Writes user tours and POIs to the local database. Imported GPX files and recorded tracks follow
 * the same path: pick a new negative id below the current minimum, insert the track points and
 * POIs tagged with that id, then insert the tour row with its start point, distance and duration.
 * POIs are created through savePoi, which also adds an image rich-content row linked to each POI.
 */
package de.dalrodex.library.utils

import android.content.Context
import android.location.Location
import de.dalrodex.library.database.RotherDatabase
import de.dalrodex.library.model.Content
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour
import de.dalrodex.library.network.enums.TourDifficulty
import de.dalrodex.library.recording.RecordedTrack
import de.dalrodex.library.recording.gpx.Gpx
import de.dalrodex.library.recording.gpx.GpxPoi
import java.util.Date

object SaveTourHelper {
    fun saveImportedTour(gpx: Gpx, tourName : String) : Int {
        val tourDao = RotherDatabase.dbInstance!!.tourDao()
        // Ids count down: a minimum of -1003 gives -1004, while a minimum of 0 or above starts at
        // -1000.
        var tourId = tourDao.getMinId()
        if (tourId < 0) tourId --
        else tourId = -1000
        var firstPoint: Gpx.GpxTrekPoint? = null
        val points = arrayListOf<Point>()
        gpx.treks.forEach {
            it.trekSegments.forEach {
                it.trekPoints.forEach {
                    // The first point across all treks and segments is kept as the tour's start
                    // point.
                    if (firstPoint == null)
                        firstPoint = it

                    val time = it.timestamp

                    // A timestamp that is missing or not positive is replaced by the current time.
                    // Latitude and longitude must be present, and a missing elevation becomes 0.0.
                    val timeStr = if (time?:0L > 0) { DateTimeUtil.dateToString(Date(time!!)) } else {
                        DateTimeUtil.dateToString(Date()) }
                    points.add(Point(0, it.latitude!!, it.longitude!!, it.ele?:0.0, timeStr, tourId))
                }
            }
        }
        gpx.pois.forEach {
            // POIs are saved with an empty photo path. savePoi returns null for POIs without
            // latitude or longitude, so those are skipped without notice.
            savePoi("", it, tourId)
        }
        // Points are inserted before the tour row that refers to them by tourId.
        RotherDatabase.dbInstance!!.pointDao().insert(*points.toTypedArray())
        // With no points, the start point falls back to 16.0 for every coordinate. Distance and
        // duration come from the GPX when set. Otherwise the distance is summed from the points,
        // and the duration is that sum divided by 1.38889 and truncated, so a distance of 1000
        // gives 720.
        val tourEntry = Tour(
            tourId,
            DateTimeUtil.dateToString(Date()),
            "",
            tourName,
            "user",
            "",
            Point(id = 0,
                y = firstPoint?.latitude?:16.0,
                x = firstPoint?.longitude?:16.0,
                z = firstPoint?.ele?:16.0,
                time = "",
                tourId = 0),
            (gpx.distance?:getTotalDistance(points).toDouble()).toDouble(),
            (gpx.duration?:(getTotalDistance(points)/1.38889).toDouble()).toInt(),
            false,
            "",
            "",
            emptyList(),
            0.0,
            0.0,
            0.0,
            0,
            0,
            "",
            TourDifficulty.MEDIUM,
            0,
            false,
            true
        )
        tourDao.insert(tourEntry)
        return tourId
    }

    /**
     * Measures between two points with Android Location, reading x as longitude and y as latitude.
     * The result is in meters, and elevation is ignored.
     */
    fun Point.distanceTo(point: Point) : Float {
        var loc1 = Location("NULL")
        loc1.longitude = this.x
        loc1.latitude = this.y
        var loc2 = Location("NULL")
        loc2.longitude = point.x
        loc2.latitude = point.y
        return loc1.distanceTo(loc2)
    }

    private fun getTotalDistance(points: List<Point>) : Double {
        if (points.isEmpty()) return 0.0
        var lastLocation = points.first()
        // Sums the gaps between consecutive points: for A, B, C the total is A to B plus B to C,
        // and a single point gives 0.0.
        return points.foldIndexed(0.0) { idx, acc, loc ->
            if (idx > 0) {
                val sum = acc + lastLocation.distanceTo(loc)
                lastLocation = loc
                sum
            } else {
                acc
            }
        }
    }

    fun saveRecordedTour(context: Context, track: RecordedTrack, tourName : String = "test") {
        val tourDao = RotherDatabase.dbInstance!!.tourDao()
        var tourId = tourDao.getMinId()
        if (tourId < 0) tourId --
        else tourId = -1000
        val poiDao = RotherDatabase.dbInstance!!.poiDao()
        // The recorded POIs already exist. They are loaded by the ids in track.pois, given the new
        // tourId and inserted again.
        val pois = poiDao.load(track.pois.keys.toList()).toTypedArray()
        pois.forEach { it.tourId = tourId }
        poiDao.insert(*pois)
        var firstPoint: Gpx.GpxTrekPoint? = null
        val points = arrayListOf<Point>()
        track.segments.forEach {
            it.trekPoints.forEach {
                if (firstPoint == null)
                    firstPoint = it

                // Every recorded point must carry a timestamp, latitude, longitude and elevation,
                // since each is unwrapped with !!.
                val timeStr = DateTimeUtil.dateToString(Date(it.timestamp!!))
                points.add(Point(0, it.latitude!!, it.longitude!!, it.ele!!, timeStr, tourId))
            }
        }
        RotherDatabase.dbInstance!!.pointDao().insert(*points.toTypedArray())
        val tourEntry = Tour(
            tourId,
            DateTimeUtil.dateToString(Date()),
            "",
            tourName,
            "user",
            "",
            Point(id = 0,
                y = firstPoint?.latitude?:16.0,
                x = firstPoint?.longitude?:16.0,
                z = firstPoint?.ele?:16.0,
                time = "",
                tourId = 0),
            track.totalDistance,
            track.totalDuration.toInt(),
            false,
            "",
            "",
            emptyList(),
            0.0,
            0.0,
            0.0,
            0,
            0,
            "",
            TourDifficulty.MEDIUM,
            0,
            false,
            true
        )
        tourDao.insert(tourEntry)
    }
    fun savePoi(photoPath: String, location: Location?, tourId: Int = 0) : Poi? {
        // Converts a device location into a GpxPoi named "Foto". A null location yields null and
        // no POI.
        val gpxLocation = if (location != null) GpxPoi("").apply {
            latitude = location.latitude
            longitude = location.longitude
            altitude = location.altitude
            name = "Foto"
        } else null
        return savePoi(photoPath, gpxLocation, tourId)
    }

    fun savePoi(photoPath: String, location: GpxPoi?, tourId: Int = 0) : Poi? {
        val lat = location?.latitude
        val lon = location?.longitude
        // A location without latitude or longitude yields no POI; a missing altitude becomes 0.0.
        val alt = location?.altitude ?: 0.0
        if (lat == null || lon == null)
            return null
        val poiDao = RotherDatabase.dbInstance!!.poiDao()
        var poiId = poiDao.getMinId()
        if (poiId < 0) poiId --
        else poiId = -1000
        // Every saved POI gets category 216 and creator "user". Its point keeps tourId 0, while
        // the POI itself carries the given tourId.
        val poiEntry = Poi(
            id = poiId,
            createdAt = DateTimeUtil.dateToString(Date()),
            changedAt = "",
            category = 216,
            point = Point(id = 0,
                y = lat,
                x = lon,
                z = alt,
                time = "",
                tourId = 0),
            content = Content(true),
            name = location?.name?:"Foto",
            creator = "user",
            tags = emptyList(),
            coordinateIndex = 0,
            imageLocalPath = photoPath,
            tourId = tourId
        )
        poiDao.insert(poiEntry)

        val richContentDao = RotherDatabase.dbInstance!!.richContentDao()
        // Each POI gets an image rich-content row that points to it by poiId and holds the same
        // photo path.
        richContentDao.insert(RichContent(
            true,
            type = "image",
            status = "",
            caption = "",
            imagekey = "",
            text = "",
            level = 0,
            items = emptyList(),
            id = 0,
            guideId = 0,
            tourId = 0,
            poiId = poiId,
            isPhotoContent = false,
            imageLocalPath = photoPath
        ))
        return poiEntry
    }
}
