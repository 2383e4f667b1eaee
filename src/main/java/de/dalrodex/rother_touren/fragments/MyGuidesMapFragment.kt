/*
 * Places the user's bought guides as markers on the map provided by BaseMapFragment. syncUI
 * observes myGuides on the activity-scoped GuideViewModel; each emission goes through
 * processDataContainer to showData(container), which keeps only bought guides sorted by name, and
 * then to showData(list), which replaces the markers. guideMarkers holds the markers this fragment
 * added, so each refresh removes exactly those from the map overlays and leaves all other overlays
 * in place.
 */
package de.dalrodex.rother_touren.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.FragmentActivity
import android.view.Menu

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.components.GuideViewModel
import de.dalrodex.rother_touren.experimental.MyGuidesContainer
import de.dalrodex.rother_touren.model.GuideShorten
import de.dalrodex.rother_touren.network.enums.GuideType
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.PurchaseHelper

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class MyGuidesMapFragment: BaseMapFragment() {

    companion object {
        fun newInstance(): MyGuidesMapFragment {
            return MyGuidesMapFragment()
        }
    }

    override val showRecording: Boolean = false

    /**
     * Lives as long as the fragment and is rewritten in full by each showData call.
     */
    private val guideMarkers = mutableListOf<Marker>()

    override val hasOptionsMenu: Boolean
        get() = true

    override val title: String get() {
        return getString(R.string.my_guides)
    }

    override fun syncUI(activity: FragmentActivity) {
        val viewModel = ViewModelProviders.of(activity)[GuideViewModel::class.java]
        viewModel.myGuides.observe(this, object : Observer<MyGuidesContainer> {
            override fun onChanged(container: MyGuidesContainer?) {
                // Emissions while detached are dropped without logging.
                if (isAdded)
                    processDataContainer(container, ::showData)
            }
        })
    }

    private fun showData(container: MyGuidesContainer) {
        val boughtGuides = PurchaseHelper.getBoughtGuidesIds(container.guides!!, container.purchases!!)
        showData(container.guides!!.filter { boughtGuides.contains(it.id) }.sortedBy { it.name })
    }

    private fun showData(boughtGuides: List<GuideShorten>) {
        // Both icons are built once per refresh and shared by all markers; every type other than
        // ShowShoeGuide gets the hiking icon.
        val svg_icon_show_shoe = GuideType.getMapIconForGuideType(GuideType.ShowShoeGuide)
        val drawable_icon_show_shoe = VectorDrawableCompat.create(resources, svg_icon_show_shoe, context?.theme)
        val svg_icon_hiking = GuideType.getMapIconForGuideType(GuideType.None)
        val drawable_icon_hiking = VectorDrawableCompat.create(resources, svg_icon_hiking, context?.theme)
        val boxList = mutableListOf<GeoPoint>()
        // Clearing both the overlays and the list keeps the two in step, so markers never pile up
        // across emissions.
        map.overlays.removeAll(guideMarkers)
        guideMarkers.clear()
        boughtGuides.forEach { g: GuideShorten ->
            val m = Marker(map)
            // GeoPoint takes latitude first, so center.y is used as latitude; for example x=11.2,
            // y=47.5 gives GeoPoint(47.5, 11.2).
            m.position = GeoPoint(g.center.y, g.center.x)
            m.title = g.name
            m.icon = if (g.type == GuideType.ShowShoeGuide) drawable_icon_show_shoe else drawable_icon_hiking
            // Only bought guides are shown, so the detail screen is opened with no SKU and the
            // bought flag set.
            m.setOnMarkerClickListener { _, _ ->
                navigationController?.navigateToGuideDetailFragment(g.id, null, true)
                // Returning true consumes the click, so no default marker handling runs.
                true
            }
            // The icon's bottom-centre point sits on the guide centre.
            m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            boxList.add(m.position)
            map.overlays.add(m)
            guideMarkers.add(m)
        }
        // Zoom so that all markers are visible
        planZoom(getBoundingBox(boxList), false)
    }

    override fun handleMenuItems(menu: Menu) {
        // Goes back to the previous screen instead of opening a new one.
        MenuUtils.createMenuItem(menu, getString(R.string.menu_list), R.drawable.ic_format_list_bulleted, {
            activity?.onBackPressed()
        })
    }
}
