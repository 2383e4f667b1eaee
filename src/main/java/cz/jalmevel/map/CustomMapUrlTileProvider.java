/*
 * Builds URLs for 512×512 tiles fetched over HTTP, flipping the row index into bottom-up
 * numbering. It reports zoom levels 6 to 9 and bounds of ±85° latitude across all longitudes.
 */
package cz.jalmevel.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP map.
 */
public class CustomMapUrlTileProvider extends UrlTileProvider implements MapTileProvider {

    public CustomMapUrlTileProvider() {
        super(512, 512);
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        try {
            int fixedYY = fixYCoordinate(y, z);
            // Path order is zoom, column, then flipped row.
            return new URL(String.format("http://tiles.maps.example/512/%d/%d/%d.png", z, x, fixedYY));
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            // Returning null gives the map no URL for this tile.
            return null;
        }
    }

    @Override
    public LatLngBounds getBounds() {
        return new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    }

    private int fixYCoordinate(int y, int z) {
        // flips the Y axis (TMS numbering)
        return ((1 << z) - 1) - y;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public float getMaxZoom() {
        return 9;
    }

    @Override
    public float getMinZoom() {
        return 6;
    }
}
