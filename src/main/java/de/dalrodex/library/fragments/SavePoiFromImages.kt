/*
 * Works from the first chosen image. A camera shot is first added to the gallery. A POI is then
 * saved at the recording service's last location, or at the overlay's last fix if there is none. A
 * saved POI is added to RecordingManager and gets a map marker and toast on the UI thread;
 * otherwise only a toast is shown.
 */
package de.dalrodex.library.fragments

import android.content.Intent

import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.BaseApp
import cz.jalmevel.util.Toasts

import de.dalrodex.library.R
import de.dalrodex.library.recording.LocationChangeReceiver
import de.dalrodex.library.recording.RecordingManager
import de.dalrodex.library.utils.SaveTourHelper

import org.osmdroid.util.GeoPoint

internal fun BaseMapFragment.savePoiFromImages(fromCamera: Boolean, images: MutableList<ChosenImage>) {
    if (fromCamera) {
        // An empty images list throws here, or at savePoi below.
        val mCurrentPhotoPath = images[0].originalPath
        galleryAddPic(mCurrentPhotoPath)
    }

    var lastLocation = lastLocationRecordingService
    if (lastLocation == null)
        lastLocation = myLocationoverlay?.lastFix

    // Without a running recording, hand the current fix to the location receiver
    if (lastLocationRecordingService == null) {
        val intent = Intent(activity, LocationChangeReceiver::class.java)
        intent.putExtra("location", lastLocation)

        activity?.sendBroadcast(intent)
    }

    val poi = SaveTourHelper.savePoi(images[0].queryUri, lastLocation)

    if (poi != null) {
        RecordingManager.addPoi(BaseApp.getContext(), poi.id)
        activity?.runOnUiThread {
            // GeoPoint takes latitude first, so y is passed as latitude and x as longitude.
            addPoiPhotoMarker(GeoPoint(poi.point.y, poi.point.x), poi.name, poi.id, 0)
            Toasts.showShortToast(getString(R.string.poi_saved))
        }
    } else {
        activity?.runOnUiThread { Toasts.showShortToast(getString(R.string.no_gps_location)) }
    }
}
