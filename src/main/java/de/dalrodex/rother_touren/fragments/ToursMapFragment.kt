/*
 * Shows the tours of one guide as clickable markers on the map. syncUI observes the
 * activity-scoped TourViewModel, and its tour updates go through processDataRes into showData.
 * showData replaces all earlier tour markers, colours each marker by difficulty and zooms to the
 * start points. Tapping a marker opens the tour detail screen, and the menu item goes back.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.FragmentActivity
import android.view.Menu

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.TourViewModel
import de.dalrodex.rother_touren.model.TourShorten
import de.dalrodex.rother_touren.network.enums.TourDifficulty
import de.dalrodex.rother_touren.utils.MenuUtils

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class ToursMapFragment : BaseMapFragment() {

    private var guideId: Int = 0

    override val title: String get(){ return getString(R.string.tours)}

    override val showRecording: Boolean = false

    var mapClicked = false
    private val tourMarkers = mutableListOf<Marker>()

    override val hasOptionsMenu: Boolean = true

    override fun syncUI(activity: FragmentActivity) {
        // Inside apply, this is the view model, so the guide id is set on TourViewModel, not on
        // the fragment's own field; the model is scoped to the activity, so fragments of that
        // activity requesting it get the same instance.
        val tModel = ViewModelProviders.of(activity)
                .get(TourViewModel::class.java)
                .apply { this.guideId = arguments?.getInt(ToursListFragment.BUNDLE_GUIDE_ID) ?: 0 }

        tModel.tours.observe(this, Observer {
            if (isAdded) // Nur verarbeiten, solange das Fragment angehängt ist
                processDataRes(it, tModel.toursLD, ::showData)
        })

    }

    fun showData(tours: List<TourShorten>) {
        val isGuideBought = arguments?.getBoolean(ToursListFragment.BUNDLE_GUIDE_IS_BOUGHT) ?: false
        // The three icons are created once per call and shared by all markers of their difficulty.
        val vectorBlue = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_blue, context?.theme)
        val vectorRed = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_red, context?.theme)
        val vectorBlack = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_black, context?.theme)

        val booms = mutableListOf<GeoPoint>()
        // Removing the previous markers first keeps repeated updates from stacking duplicates on
        // the map.
        map.overlays.removeAll(tourMarkers)
        tourMarkers.clear()

        tours.forEach {
            val drawable = when (it.difficulty) {
                TourDifficulty.EASY -> vectorBlue
                TourDifficulty.MEDIUM -> vectorRed
                TourDifficulty.DIFFICULT -> vectorBlack
            }

            val marker = Marker(map)
            // GeoPoint takes latitude then longitude, so y is used as latitude and x as longitude.
            marker.position = GeoPoint(it.startpoint.y, it.startpoint.x)
            marker.title = it.name
            marker.icon = drawable
            // Full access is passed when the tour is public or the guide is bought; returning true
            // marks the click as handled.
            marker.setOnMarkerClickListener { marker, mapView ->
                navigationController?.navigateToTourDetailFragment(it.id, it.status == "PUBLIC" || isGuideBought)
                true
            }
            // Anchoring at bottom centre puts the tip of the pin on the start point.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            booms.add(marker.position)
            map.overlays.add(marker)
            tourMarkers.add(marker)
        }

        // The collected start points give the box handed to planZoom.
        planZoom(getBoundingBox(booms))
    }

    override fun handleMenuItems(menu: Menu) {
        // Going back returns to the previous screen, such as the tour pager that opened this map.
        MenuUtils.createMenuItem(menu, getString(R.string.menu_list), R.drawable.ic_format_list_bulleted, {
            activity?.onBackPressed()
        })
    }

    companion object {
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"

        fun newInstance(guideId: Int, isGuideBought: Boolean): ToursMapFragment {
            val fragment = ToursMapFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            args.putBoolean(ToursListFragment.BUNDLE_GUIDE_IS_BOUGHT, isGuideBought)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ToursViewPagerFragment.BUNDLE_GUIDE_ID holds the same string as this class's
        // BUNDLE_GUIDE_ID, so this finds the value stored by newInstance.
        guideId = arguments?.getInt(ToursViewPagerFragment.BUNDLE_GUIDE_ID) ?: 0
    }

}
