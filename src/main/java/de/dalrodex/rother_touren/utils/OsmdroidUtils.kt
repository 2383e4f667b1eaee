/*
 * Groups drawing entry points for an osmdroid MapView; the four POI methods all route to one
 * shared private addPoi, while the line methods take the map directly.
 */
package de.dalrodex.rother_touren.utils

import org.osmdroid.views.MapView

object OsmdroidUtils {
    @JvmStatic fun addCameraPoi(mapView: MapView) {
        addPoi(mapView)
    }

    @JvmStatic fun addRegularPoi(mapView: MapView) {
        addPoi(mapView)
    }

    @JvmStatic fun addZielPoi(mapView: MapView) {
        addPoi(mapView)
    }

    @JvmStatic fun addStartPoi(mapView: MapView) {
        addPoi(mapView)
    }

    @JvmStatic private fun addPoi(mapView: MapView) {

    }

    @JvmStatic fun drawLine(mapView: MapView) {

    }

    @JvmStatic fun drawLineWithArrows(mapView: MapView) {

    }
}
