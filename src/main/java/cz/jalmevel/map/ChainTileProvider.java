/*
 * Combines several tile providers into one. For each tile request it asks the providers in list
 * order, and the first real tile wins. The zoom range it reports is the lowest minimum and highest
 * maximum among them, and its bounds enclose every provider's box.
 */
package cz.jalmevel.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChainTileProvider implements MapTileProvider {

    private List<MapTileProvider> providers;

    public ChainTileProvider() {
        providers = new ArrayList<MapTileProvider>();
    }

    /**
     * Keeps the given list itself rather than a copy, so AddTileProvider also adds to the caller's
     * list.
     */
    public ChainTileProvider(List<MapTileProvider> providers) {
        this.providers = providers;
    }

    public void AddTileProvider(MapTileProvider provider) {
        providers.add(provider);
    }

    @Override
    public Tile getTile(int i, int i2, int i3) {
        for (TileProvider tp : providers) {
            Tile tile = tp.getTile(i, i2, i3);
            // Both null and NO_TILE count as a miss, so the next provider is tried; NO_TILE is
            // returned only when every provider misses.
            if (tile != null && tile != TileProvider.NO_TILE)
                return tile;
        }
        return TileProvider.NO_TILE;
    }

    @Override
    public void close() throws IOException {
        // Each provider is cast to Closeable; an exception from one stops the loop and leaves the
        // later providers unclosed.
        for (TileProvider tp : providers) {
            ((Closeable)tp).close();
        }
    }

    @Override
    public float getMinZoom() {
        // With no providers this stays at Float.MAX_VALUE.
        float min = Float.MAX_VALUE;
        for (MapTileProvider p : providers) {
            if (min > p.getMinZoom())
                min = p.getMinZoom();
        }
        return min;
    }

    @Override
    public float getMaxZoom() {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one; with no
        // providers it is returned unchanged.
        float max = Float.MIN_VALUE;
        for (MapTileProvider p : providers) {
            if (max < p.getMaxZoom())
                max = p.getMaxZoom();
        }
        return max;
    }

    @Override
    public LatLngBounds getBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MapTileProvider p : providers) {
            LatLngBounds b = p.getBounds();
            // Adds all four corners of each provider's box to the builder.
            builder.include(b.northeast);
            builder.include(b.southwest);
            builder.include(new LatLng(b.southwest.latitude, b.northeast.longitude));
            builder.include(new LatLng(b.northeast.latitude, b.southwest.longitude));
        }
        return builder.build();
    }
}
