/*
 * Shows an osmdroid map with the MAPNIK tile source. The osmdroid configuration is loaded from the
 * default shared preferences before the layout is inflated, and the activity's resume and pause
 * are passed on to the map view.
 */
package de.dalrodex.rother_touren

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
        //load/initialize the osmdroid configuration
        val ctx = applicationContext
        // Loaded before setContentView so the map view is created with this configuration already
        // in place.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))

        //inflate and create the map
        setContentView(R.layout.fragment_demo_map)
        map = findViewById<View>(R.id.map) as MapView
        map!!.setTileSource(TileSourceFactory.MAPNIK)
    }

    public override fun onResume() {
        super.onResume()
        // map is assigned in onCreate, which always runs before onResume and onPause, so the
        // non-null assertion holds in both.
        map!!.onResume()
    }

    public override fun onPause() {
        super.onPause()
        map!!.onPause()
    }
}
