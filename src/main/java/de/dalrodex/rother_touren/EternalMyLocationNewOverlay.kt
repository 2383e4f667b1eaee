/*
 * Extends osmdroid's my-location overlay, which is fed by EternalLocationProvider, with tinted
 * icons, an externally supplied bearing and touch handling. The companion flag shouldUseGpsBearing
 * is read by the provider to decide whether GPS bearing is copied into fixes. setOrientation
 * rewrites the last fix's bearing and re-delivers it, so the arrow turns without waiting for a new
 * fix.
 */
package de.dalrodex.rother_touren

import android.view.MotionEvent

import de.dalrodex.rother_touren.utils.VektorUtils

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class EternalMyLocationNewOverlay(mapView: MapView) : MyLocationNewOverlay(EternalLocationProvider(), mapView) {
    companion object {
        var shouldUseGpsBearing: Boolean = false
    }
    fun setProvider() {
        setMyLocationProvider(EternalLocationProvider())
    }

    fun setOrientation(orientation: Float) {
        lastFix?.let {
            // Locks the fix object so this bearing write does not interleave with other code
            // synchronizing on the same Location.
            synchronized(it) {
                it.bearing = orientation
            }
            // Re-feeds the same fix through the normal update path so the overlay redraws with the
            // new bearing.
            onLocationChanged(lastFix, myLocationProvider)
        }
    }

    fun setIcons(cameraArrowResId: Int, directionArrowResId: Int, tintColorResId: Int) {
        val cameraArrowBitmap = VektorUtils.getTintedBitmap(cameraArrowResId, tintColorResId)
        // Without the camera arrow bitmap nothing changes, and the previous hotspot and icons stay
        // in place.
        if (cameraArrowBitmap == null) {
            return
        }
        val directionArrowBitmap = VektorUtils.getTintedBitmap(directionArrowResId, tintColorResId)
        // The hotspot is the centre of the scaled bitmap, so the icon is centred on the position;
        // a 48x48 scaled bitmap gives (24, 24).
        setPersonHotspot(cameraArrowBitmap.getScaledWidth(appContext.resources.displayMetrics).toFloat() / 2,
                cameraArrowBitmap.getScaledHeight(appContext.resources.displayMetrics).toFloat() / 2)
        if (directionArrowBitmap != null) {
            setDirectionArrow(cameraArrowBitmap, directionArrowBitmap)
        } else {
            // If the direction arrow fails to load, only the person icon is set.
            setPersonIcon(cameraArrowBitmap)
        }
    }

    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        motionEventListener?.invoke(event, mapView)
        if (event?.action == MotionEvent.ACTION_MOVE) {
            // Dragging the map stops following only when auto-stop is enabled.
            if (enableAutoStop) {
                disableFollowLocation()
            }
        }
        // Returning false leaves the event unconsumed, so the map still handles it.
        return false
    }

    var motionEventListener:((MotionEvent?, MapView?)->Unit)? = null
}
