package de.dalrodex.rother_touren.fragments

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView

private const val RC_EXTERNAL_PERM = 1010
private const val RC_EXTERNAL_CAMERA_PERM = 1020


/**
 * Zooms to the bounding box, leaving out a margin at the top of the view
 */
fun MapView.customZoomWithTopOffset(boundingBox: BoundingBox, borderSizeInPixels: Int, topMargin: Int) {
    val w = width
    val h = height

    // Fits the box into the view minus a border on each side and the top margin; e.g. 1080x1920
    // with border 50 and margin 200 fits 980x1620.
    val newZoomLevel = TileSystem.getBoundingBoxZoom(boundingBox, w - borderSizeInPixels * 2, h - topMargin - borderSizeInPixels * 2)

    // Returned when no zoom fits; the map is left unchanged.
    if (newZoomLevel == java.lang.Double.MIN_VALUE)
        return

    val boundingCenter = boundingBox.centerWithDateLine
    controller.setZoom(newZoomLevel)
    controller.setCenter(boundingCenter)

    // shift the center down so the box is centered in the area below the top margin
    val y = (height - topMargin) / 2
    // Takes the geo point at the middle of the area below the margin as the new center.
    val finalPosition = projection.fromPixels(width / 2, y)
    controller.setCenter(finalPosition)
}
