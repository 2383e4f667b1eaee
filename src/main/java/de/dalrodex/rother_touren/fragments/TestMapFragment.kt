/*
 * Builds a demo osmdroid map: onCreateView creates a MapView that is the fragment's whole view,
 * and onActivityCreated, which Android calls afterwards, fills it through addOverlays and turns on
 * zoom buttons, multi-touch and dpi-scaled tiles. addOverlays puts four fixed labelled markers
 * into a focusable itemized overlay, then attaches a rotation gesture overlay that starts
 * disabled. Both overlays sit in public fields, so subclasses or callers can reach them.
 */
package de.dalrodex.rother_touren.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

open class TestMapFragment : Fragment() {

    private var mMapView : MapView? = null
    var mMyLocationOverlay : ItemizedOverlayWithFocus<OverlayItem>? = null
    var mRotationGestureOverlay : RotationGestureOverlay? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The map view is built in code from the inflater's context, so no layout file is
        // inflated.
        mMapView = MapView(inflater.context)
        return mMapView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onCreateView, so mMapView is set by now; if it were still null, the safe
        // calls would silently skip attaching the overlays.
        addOverlays()

        mMapView?.setBuiltInZoomControls(true)
        mMapView?.setMultiTouchControls(true)
        mMapView?.setTilesScaledToDpi(true)
    }

    protected fun addOverlays() {
        val items = ArrayList<OverlayItem>()

        // The Int GeoPoint constructor takes microdegrees, so 52370816 means latitude 52.370816
        // and 9735936 means longitude 9.735936.
        items.add(OverlayItem("Hannover", "Tiny SampleDescription", GeoPoint(52370816, 9735936)))

        items.add(OverlayItem("Berlin", "This is a relatively short SampleDescription.",GeoPoint(52518333, 13408333)))

        items.add(OverlayItem("Washington", "This SampleDescription is a pretty long one. Almost as long as a the great wall in china.", GeoPoint(38895000,-77036667)))

        items.add(OverlayItem("San Francisco", "SampleDescription", GeoPoint(37779300,-122419200)))

        this.mMyLocationOverlay = ItemizedOverlayWithFocus<OverlayItem>(items,
                object: ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                    override fun onItemLongPress(index: Int, item: OverlayItem?): Boolean {
                        TODO("not implemented")
                    }


                    override fun onItemSingleTapUp(index: Int, item: OverlayItem?): Boolean {
                        TODO("not implemented")
                    }
                }, context)
        mMyLocationOverlay?.setFocusItemsOnTap(true)
        // Index 0 is Hannover, the first item added, so its description box shows at start.
        mMyLocationOverlay?.setFocusedItem(0)
        mMyLocationOverlay?.setMarkerBackgroundColor(Color.BLUE)
        mMyLocationOverlay?.setMarkerTitleForegroundColor(Color.WHITE)
        mMyLocationOverlay?.setMarkerDescriptionForegroundColor(Color.WHITE)
        mMyLocationOverlay?.setDescriptionBoxPadding(15)
        mMapView?.overlays?.add(mMyLocationOverlay)

        // Rotation gestures
        this.mRotationGestureOverlay =  RotationGestureOverlay(mMapView)
        // The overlay is attached but disabled, so two-finger rotation does nothing until it is
        // enabled.
        this.mRotationGestureOverlay?.setEnabled(false)
        mMapView?.overlays?.add(this.mRotationGestureOverlay)
    }
}
