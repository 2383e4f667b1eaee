/*
 * Shows an osmdroid map with Mapnik tiles, zoom 5, a fixed centre, and built-in and multi-touch
 * zoom. It loads the osmdroid configuration from the default shared preferences before inflation
 * and again on each resume. Unlike GuidesMapFragment it adds no options menu item.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.jalmevel.duslo.ui.fragment.BaseFragment

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class MapFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //load/initialize the osmdroid configuration
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity))

        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The layout must hold a MapView with id map; otherwise findViewById returns null and the
        // next line fails.
        val map = view.findViewById<MapView>(R.id.map)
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
}
