/*
 * Shows a guide's tours on an osmdroid map, one marker per tour at its start point, with the icon
 * chosen by difficulty. syncUI gives the guide id to the TourViewModel scoped to the hosting
 * activity and observes its tours. Each update goes through processDataRes to showData, which
 * replaces the earlier markers and then zooms to their bounds. Tapping a marker opens the tour
 * detail, and the menu item goes back.
 */
package de.dalrodex.library.fragments

import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import de.dalrodex.library.R
import de.dalrodex.library.components.TourViewModel
import de.dalrodex.library.experimental.IRefreshable
import de.dalrodex.library.model.TourShorten
import de.dalrodex.library.network.enums.TourDifficulty
import de.dalrodex.library.utils.MenuUtils
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class ToursMapFragment : BaseMapFragment() {
    override val title: String
        get() = getString(R.string.tours)
    override val showRecording = false
    private var guideId: Int = 0
    var mapClicked = false
    private val tourMarkers = ArrayList<Marker>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        guideId = arguments?.getInt(ToursViewPagerFragment.BUNDLE_GUIDE_ID) ?: 0
    }

    override val hasOptionsMenu: Boolean
        get() = true

    override fun syncUI(activity: FragmentActivity) {
        ViewModelProviders.of(activity).get(TourViewModel::class.java).let { tModel ->
            val guideId = arguments?.getInt(ToursListFragment.BUNDLE_GUIDE_ID) ?: 0
            tModel.setGuideId(guideId)
            tModel.tours.observe(this, Observer {
                if (isAdded){
                    // The isAdded check skips updates that arrive after the fragment is detached,
                    // when resources and the map can no longer be reached.
                    processDataRes(it, tModel.toursLD as IRefreshable, ::showData) //ensure we cast toursLd to a refreshable
                }
            })
        }
    }

    internal fun showData(tours: List<TourShorten>) {
        val isBought = arguments?.getBoolean(ToursListFragment.BUNDLE_GUIDE_IS_BOUGHT) ?: false
        val easyIcon = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_blue, context?.theme)
        val mediumIcon = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_red, context?.theme)
        val difficultIcon = VectorDrawableCompat.create(resources, R.drawable.ic_map_marker_walk_black, context?.theme)
        val geoPoints = ArrayList<GeoPoint>()
        // Removing the markers from the last call first keeps repeated updates from stacking
        // duplicates on the map.
        map.overlays.removeAll(tourMarkers)
        tourMarkers.clear()
        for (tour in tours) {
            // The when has no else branch and covers every TourDifficulty value, so a new
            // difficulty needs its own icon branch here.
            val icon = when (tour.difficulty) {
                TourDifficulty.EASY -> easyIcon
                TourDifficulty.MEDIUM -> mediumIcon
                TourDifficulty.DIFFICULT -> difficultIcon
            }
            val marker = Marker(map)
            // GeoPoint takes latitude first and longitude second, so y is the latitude and x is
            // the longitude.
            marker.position = GeoPoint(tour.startpoint.y, tour.startpoint.x)
            marker.title = tour.name
            marker.icon = icon
            marker.setOnMarkerClickListener { _, _ ->
                val canBeOpened = tour.status == "PUBLIC" || isBought
                navigationController?.navigateToTourDetailFragment(tour.id, canBeOpened)
                true
            }
            // Centres the icon horizontally and puts its bottom edge on the position, so the tip
            // of the pin marks the start point.
            marker.setAnchor(0.5f, 1.0f)
            geoPoints.add(marker.position)
            map.overlays.add(marker)
            tourMarkers.add(marker)
        }
        planZoom(getBoundingBox(geoPoints))
    }

    override fun handleMenuItems(menu: Menu) {
        val listTitle = getString(R.string.menu_list)
        MenuUtils.createMenuItem(menu, listTitle, R.drawable.ic_format_list_bulleted, {
            activity?.onBackPressed()
        })


    }

    companion object {
        val BUNDLE_GUIDE_ID = "de.dalrodex.rother_touren.BUNDLE_GUIDE_ID"
        fun newInstance(guideId: Int, isGuideBought: Boolean): ToursMapFragment {
            val fragment = ToursMapFragment()
            val args = Bundle()
            args.putInt(BUNDLE_GUIDE_ID, guideId)
            // The flag is stored under the ToursListFragment key because showData reads it from
            // there.
            args.putBoolean(ToursListFragment.BUNDLE_GUIDE_IS_BOUGHT, isGuideBought)
            fragment.arguments = args
            return fragment
        }
    }
}
