/*
 * Shows an OpenStreetMap tile map through osmdroid and offers a menu item that swaps back to the
 * guide list. The osmdroid configuration is loaded from the default shared preferences before the
 * map layout is inflated and again on each resume. onViewCreated then sets the tiles, zoom, centre
 * and touch controls on the inflated map.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import cz.jalmevel.duslo.ui.fragment.BaseFragment

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class GuidesMapFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //load/initialize the osmdroid configuration
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))

        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val map = view.findViewById<MapView>(R.id.map)
        // Mapnik tiles at zoom level 5 around a fixed centre.
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.controller.setZoom(5)
        map.controller.setCenter(GeoPoint(48.8583, 20.2944))

        map.setBuiltInZoomControls(true)
        map.setMultiTouchControls(true)
    }

    override fun onResume() {
        super.onResume()

        //this will refresh the osmdroid configuration on resuming.
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Id 1801 is matched in onOptionsItemSelected.
        val addItem = menu.add(Menu.NONE, 1801, 0, "List")
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        addItem.setIcon(R.drawable.ic_action_menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1801 -> {
                // A new list fragment starts with null guides, so it fetches them again; this swap
                // is not on the back stack.
                fragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, GuidesListFragment(), "GuidesListFragment")
                    ?.commit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
