/*
 * Shows one osmdroid map with Mapnik tiles. The osmdroid configuration is loaded from the default
 * shared preferences before the layout is inflated, and resume and pause are forwarded to the map
 * view.
 */
package de.dalrodex.library

import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView

class TestMapActivity : Activity() {
    internal var map: MapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ctx = applicationContext
        // load the osmdroid configuration from the default shared preferences
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))

        setContentView(R.layout.fragment_demo_map)
        // The cast throws if the layout has no view with id map or if that view is not a MapView.
        map = findViewById<View>(R.id.map) as MapView
        map!!.setTileSource(TileSourceFactory.MAPNIK)
    }

    override fun onResume() {
        super.onResume()
        // map is assigned in onCreate, which always runs before onResume and onPause, so the !!
        // holds here.
        map!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        map!!.onPause()
    }
}
