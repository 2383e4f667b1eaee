/*
 * Saves the first chosen image as a point of interest at the best known location, registers it
 * with the current recording and shows it on the map. The location comes from the recording
 * service or, failing that, the map overlay.
 */
package de.dalrodex.rother_touren.fragments

import android.content.Intent
import android.location.Location

import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.BaseApp
import cz.jalmevel.util.Toasts

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.recording.LocationChangeReceiver
import de.dalrodex.rother_touren.recording.RecordingManager
import de.dalrodex.rother_touren.utils.SaveTourHelper

import kotlinx.coroutines.experimental.CoroutineScope

import org.osmdroid.util.GeoPoint

/**
 * The images list must not be empty, since only images[0] is read and an empty list throws.
 */
internal suspend fun CoroutineScope.saveChosenImages(mapFragment: BaseMapFragment, fromCamera: Boolean, images: List<ChosenImage>) {
    if (fromCamera) {
        mapFragment.galleryAddPic(images[0].originalPath)
    }

    // Either source may be null, so the point of interest may be saved with a null location.
    var recordingLocation: Location? = mapFragment.lastLocationRecordingService

    if (recordingLocation == null) {
        recordingLocation = mapFragment.myLocationoverlay?.lastFix; // fall back to the overlay's last fix
    }

    if (mapFragment.lastLocationRecordingService == null) { // hand the location over to the receiver
        val intent = Intent(mapFragment.activity, LocationChangeReceiver::class.java)
        // The extra may itself be null when the overlay has no fix either.
        intent.putExtra("location", recordingLocation)
        mapFragment.activity?.sendBroadcast(intent)
    }

    val p = SaveTourHelper.savePoi(images[0].queryUri, recordingLocation)

    // A null result from savePoi leads to the no-GPS toast; all view and toast work is posted with
    // runOnUiThread and is skipped if the fragment has no activity.
    p?.let {
        RecordingManager.addPoi(BaseApp.getContext(), p.id)
        mapFragment.activity?.runOnUiThread {
            // GeoPoint takes latitude first, so point.y is used as latitude; for example, x 11.5
            // and y 47.4 give GeoPoint(47.4, 11.5).
            mapFragment.addPoiPhotoMarker(GeoPoint(p.point.y, p.point.x), p.name, p.id, 0)
            Toasts.showShortToast(mapFragment.getString(R.string.poi_saved))
        }
    } ?: mapFragment.activity?.runOnUiThread { Toasts.showShortToast(mapFragment.getString(R.string.no_gps_location)) }
}
