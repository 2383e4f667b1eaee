/*
 * Groups map helpers that take an osmdroid MapView. @JvmStatic makes each one callable as a static
 * method from Java, and all four POI entry points route to one private addPoi.
 */
package de.dalrodex.library.utils

import org.osmdroid.views.MapView

object OsmdroidUtils {

    @JvmStatic
    fun drawLine(mapView: MapView) {

    }

    @JvmStatic
    fun drawLineWithArrows(mapView: MapView) {

    }


    @JvmStatic
    fun addStartPoi(mapView: MapView) = addPoi(mapView)

    @JvmStatic
    fun addZielPoi(mapView: MapView) = addPoi(mapView)

    @JvmStatic
    fun addRegularPoi(mapView: MapView) = addPoi(mapView)

    @JvmStatic
    fun addCameraPoi(mapView: MapView) = addPoi(mapView)

    @JvmStatic
    private fun addPoi(mapView: MapView) {

    }
}
