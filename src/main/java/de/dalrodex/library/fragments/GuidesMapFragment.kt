/*
 * Shows every guide as a marker on a map, using the same activity-scoped GuideViewModel as the
 * list. syncUI observes allGuides and, while the fragment is added, passes each container through
 * processDataContainer to showData. showData removes the markers it placed before and adds one
 * marker per guide, so the overlays hold only the current set. Tapping a marker opens that guide's
 * detail screen.
 */
package de.dalrodex.library.fragments

import android.view.Menu
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import de.dalrodex.library.R
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.experimental.GuidesContainer
import de.dalrodex.library.network.enums.GuideType
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.PurchaseHelper
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class GuidesMapFragment : BaseMapFragment() {


    override val title: String get() = getString(R.string.title_guides)

    override val showRecording: Boolean get() = false

    /**
     * Markers this fragment added, kept so the next update removes exactly these and leaves other
     * overlays in place.
     */
    private val guideMarkers = ArrayList<Marker>()

    override fun syncUI(activity: FragmentActivity) {
        val guideViewModel = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
        guideViewModel.allGuides.observe(this, Observer { rc ->

            if (isAdded) {

                processDataContainer(rc) { gc ->
                    showData(gc)
                }

            }

        })

    }

    private fun showData(gc: GuidesContainer) {
        val guides = gc.getGuides()!!
        val boughtGuidesIds = PurchaseHelper.getBoughtGuidesIds(gc.getGuides()!!, gc.getPurchases()!!)

        // icons are created once and shared by all markers
        val cachedWinter = VectorDrawableCompat.create(resources, GuideType.getMapIconForGuideType(GuideType.ShowShoeGuide), context?.theme)
        // Every type except ShowShoeGuide shares the icon for GuideType.None.
        val cachedWander = VectorDrawableCompat.create(resources, GuideType.getMapIconForGuideType(GuideType.None), context?.theme)
        val geoPoints = ArrayList<GeoPoint>()
        map.overlays.removeAll(guideMarkers)
        guideMarkers.clear()

        guides.forEach { guide ->

            val isBought = boughtGuidesIds.contains(guide.id)
            val androidSkuFinal = if (isBought) "" else guide.androidSku ?: ""


            val marker = Marker(map)

            // Center y is used as latitude and x as longitude. A guide without a center throws
            // here.
            marker.position = GeoPoint(guide.center?.y!!, guide.center?.x!!)
            marker.title = guide.name
            marker.icon = if (guide.type == GuideType.ShowShoeGuide) cachedWinter else cachedWander
            // Returning true marks the tap as handled.
            marker.setOnMarkerClickListener { _, _ ->

                navigationController?.navigateToGuideDetailFragment(guide.id, androidSkuFinal, isBought)
                true
            }



            // Anchoring bottom-centre puts the icon's lower edge on the point.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)

            geoPoints.add(marker.position)
            map.overlays.add(marker)
            guideMarkers.add(marker)
        }
    }

    override fun handleMenuItems(menu: Menu) {

        MenuUtils.createMenuItem(menu, getString(R.string.menu_list), R.drawable.ic_format_list_bulleted, {
            // Returns to the list through back navigation instead of opening a new list fragment.
            activity?.onBackPressed()
        })

    }

    override val hasOptionsMenu: Boolean get() = true

    companion object {

        fun newInstance(): GuidesMapFragment {
            return GuidesMapFragment()
        }
    }
}
