/*
 * Shared request-code constants and extension helpers for the map fragments: an animated zoom of
 * an osmdroid MapView to a bounding box, and the photo error message.
 */
@file:JvmName("BaseMapFragmentKt")

package de.dalrodex.library.fragments

import androidx.fragment.app.Fragment
import de.dalrodex.library.R
import org.osmdroid.util.BoundingBox
import org.osmdroid.views.MapView

const val RC_EXTERNAL_BACKGROUND_LOCATION = 1234
private const val RC_EXTERNAL_PERM = 1010
private const val RC_EXTERNAL_CAMERA_PERM = 1020

/**
 * Animates the zoom so the box fits, with borderSizeInPixels of padding around it.
 */
fun MapView.customZoomWithTopOffset(boundingBox: BoundingBox, borderSizeInPixels: Int, topMargin: Int) {
    this.zoomToBoundingBox(boundingBox, true, borderSizeInPixels)
}

/** The message shown when a photo can't be added to the recording. */
fun Fragment.errorToastMessage(): String = getString(R.string.error_photo)
