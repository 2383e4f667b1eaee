/*
 * Shows the guides the user has bought as tappable markers on the map, zoomed to fit them. syncUI
 * filters the observed guides to the bought ones, sorts them by name and passes them to showData,
 * which swaps out the markers held in guideMarkers.
 */
package de.dalrodex.library.fragments

import android.view.Menu
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.MyGuidesContainer
import de.dalrodex.library.model.GuideShorten
import de.dalrodex.library.network.enums.GuideType
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.PurchaseHelper
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class MyGuidesMapFragment : BaseMapFragment() {

    override val showRecording: Boolean get() {
        return false
    }

    override val title: String get() {
        return getString(R.string.my_guides)
    }

    /**
     * Markers this fragment put on map.overlays, kept so the next showData removes exactly these
     * and leaves other overlays in place.
     */
    private val guideMarkers = ArrayList<Marker>()

    override fun syncUI(activity: FragmentActivity) {
        val model = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
        // Observed with the fragment as lifecycle owner; isAdded skips updates arriving while the
        // fragment is not attached to its activity.
        model.myGuides.observe(this, Observer<MyGuidesContainer> { gc ->
            if (isAdded) {
                processDataContainer(gc) { gc ->
                    showData(PurchaseHelper
                            .getBoughtGuidesIds(gc.getGuides()!!, gc.getPurchases()!!)
                            .let { ids ->
                                gc.getGuides()!!.filter {
                                    ids.contains(it.id)
                                }
                            }.sortedBy { it.name })
                }
            }
        })
    }

    private fun showData(boughtGuides: List<GuideShorten>) {
        val boughtIcon = VectorDrawableCompat.create(resources, GuideType.getMapIconForGuideType(GuideType.ShowShoeGuide), context?.theme)
        val nonBoughtIcon = VectorDrawableCompat.create(resources, GuideType.getMapIconForGuideType(GuideType.None), context?.theme)
        val points = arrayListOf<GeoPoint>()
        // Removing the old markers first keeps repeated updates from stacking duplicate markers.
        map.overlays.removeAll(guideMarkers)
        guideMarkers.clear()
        boughtGuides.forEach { shorten ->
            val marker = Marker(map)
            // GeoPoint takes latitude then longitude, so center.y is the latitude and center.x the
            // longitude.
            marker.position = GeoPoint(shorten.center!!.y, shorten.center!!.x)
            marker.title = shorten.name
            // The icon follows the guide type: ShowShoeGuide gets its own icon, any other type the
            // icon for GuideType.None.
            marker.icon = if (shorten.type == GuideType.ShowShoeGuide) boughtIcon else nonBoughtIcon
            marker.setOnMarkerClickListener { _, _ ->
                navigationController?.navigateToGuideDetailFragment(shorten.id, null, true, false)
                true
            }
            // Anchors the icon's bottom centre on the guide position.
            marker.setAnchor(Marker.ANCHOR_CENTER, 1.0f)
            points.add(marker.position)
            map.overlays.add(marker)
            guideMarkers.add(marker)
        }
        val box = getBoundingBox(points)
        planZoom(box, false)
    }

    override fun handleMenuItems(menu: Menu) {
        MenuUtils.createMenuItem(menu, getString(R.string.menu_list), R.drawable.ic_format_list_bulleted, {
            // Returns to the list through the activity's back handling instead of opening a new
            // screen.
            activity?.onBackPressed()
        })
    }

    override val hasOptionsMenu: Boolean get() {
        return true
    }

    companion object {

        fun newInstance(): MyGuidesMapFragment {
            return MyGuidesMapFragment()
        }
    }
}
