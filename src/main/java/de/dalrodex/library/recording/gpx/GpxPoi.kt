package de.dalrodex.library.recording.gpx

/**
 * A GPX waypoint: a named position; the altitude is null where the source gives none.
 */
class GpxPoi(val provider: String) {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double? = null
    var name: String = ""
}
