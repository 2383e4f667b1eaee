/*
 * Extends osmdroid's my-location overlay so that it is fed by EternalLocationProvider, and adds
 * tinted icons, an optional touch listener and a manually set bearing. The companion flag is
 * shared by every overlay, and the provider reads it to decide whether the bearing from each fix
 * is copied.
 */
package de.dalrodex.library

import android.graphics.Bitmap
import android.view.MotionEvent

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import de.dalrodex.library.utils.VektorUtils

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class EternalMyLocationNewOverlay(mapView: MapView) : MyLocationNewOverlay(EternalLocationProvider(), mapView){
    companion object {
        var shouldUseGpsBearing = false
    }

    var motionEventListener : ((MotionEvent?, MapView?)->Unit)? = null

    fun setProvider() {
        this.setMyLocationProvider(de.dalrodex.library.EternalLocationProvider())
    }

    fun setOrientation(orientation: Float) {
        if (lastFix != null) {
            // Writes the bearing of the current fix while holding that fix's own lock.
            synchronized(lastFix) {
                lastFix.bearing = orientation
            }
        }
    }

    fun setIcons(@DrawableRes personIonRes : Int, @DrawableRes directionArrowIconRes : Int, @ColorRes colorRes : Int) {
        val personBitmap: Bitmap? = VektorUtils.getTintedBitmap(personIonRes,colorRes)
        if (personBitmap != null) {
            val directionArrowIcon: Bitmap? = VektorUtils.getTintedBitmap(directionArrowIconRes,colorRes)
            // set Icon Hotspot to center
            setPersonHotspot(personBitmap.getScaledWidth(appContext.resources.displayMetrics) / 2.0f,
                    personBitmap.getScaledHeight(appContext.resources.displayMetrics) / 2.0f)

            if (directionArrowIcon != null) {
                setDirectionArrow(personBitmap, directionArrowIcon)
            } else {
                // A missing arrow bitmap falls back to the person icon alone, and a missing person
                // bitmap leaves all icons unchanged.
                setPersonIcon(personBitmap)
            }
        }

    }

    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        motionEventListener?.invoke(event, mapView)
        // While auto-stop is on, any drag ends follow mode. False is returned in every case, so
        // the map still handles the touch.
        if (event != null && event.action == MotionEvent.ACTION_MOVE && enableAutoStop) {
            disableFollowLocation()
            return false
        }
        return false
    }
}
