/*
 * Displays a standalone osmdroid map with four hard-coded sample markers. onCreateView creates the
 * MapView and keeps it in a field. onActivityCreated, which runs after it, adds the overlays and
 * then turns on zoom buttons, multi-touch and DPI-scaled tiles. Every step reaches the map through
 * the nullable field, so no overlay is attached to a map if the view was never created.
 */
package de.dalrodex.library.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

open class TestMapFragment : Fragment() {

    /**
     * Set only in onCreateView and read by the later lifecycle steps.
     */
    private var mMapView: MapView? = null
    /**
     * Holds the sample-marker overlay, whatever its name suggests.
     */
    var mMyLocationOverlay: ItemizedOverlayWithFocus<OverlayItem>? = null
    var mRotationGestureOverlay: RotationGestureOverlay? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mapView = MapView(inflater.context)
        mMapView = mapView
        return mapView
    }

    /**
     * Overlays are added before the map controls are configured; both depend on mMapView having
     * been set by onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addOverlays()

        mMapView?.let {
            it.setBuiltInZoomControls(true)
            it.setMultiTouchControls(true)
            it.isTilesScaledToDpi = true
        }

    }

    /*
     * Adds sample city markers and a disabled rotation gesture overlay.
     */
    protected fun addOverlays() {
        val items = ArrayList<OverlayItem>()
        // coordinates in microdegrees
        items.add(OverlayItem("Hannover", "Tiny SampleDescription", GeoPoint(52370816, 9735936)))
        items.add(OverlayItem("Berlin", "This is a relatively short SampleDescription.", GeoPoint(52518333, 13408333)))
        items.add(OverlayItem("Washington", "This SampleDescription is a pretty long one. Almost as long as a the great wall in china.", GeoPoint(38895000, -77036667)))
        items.add(OverlayItem("San Francisco", "SampleDescription", GeoPoint(37779300, -122419200)))

        val aOverlay = ItemizedOverlayWithFocus(items,
                object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                    override fun onItemSingleTapUp(index: Int, item: OverlayItem): Boolean {
                        TODO("not implemented")
                    }

                    override fun onItemLongPress(index: Int, item: OverlayItem): Boolean {
                        TODO("not implemented")
                    }
                }, context)
        mMyLocationOverlay = aOverlay

        aOverlay?.let {
            // Tapping an item focuses it, and item 0 starts focused so its description box shows
            // at once; the colours and padding of 15 style that box.
            it.setFocusItemsOnTap(true)
            it.setFocusedItem(0)
            it.setMarkerBackgroundColor(Color.BLUE)
            it.setMarkerTitleForegroundColor(Color.WHITE)
            it.setMarkerDescriptionForegroundColor(Color.WHITE)
            it.setDescriptionBoxPadding(15)

            // Added before the rotation overlay, so it sits earlier in the map's overlay list.
            mMapView?.overlays?.add(it)

            // rotation overlay, added disabled
            mRotationGestureOverlay = RotationGestureOverlay(mMapView)
            mRotationGestureOverlay?.isEnabled = false
            mMapView?.overlays?.add(mRotationGestureOverlay)
        }
    }

}
