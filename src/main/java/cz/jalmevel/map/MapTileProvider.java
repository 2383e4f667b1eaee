package cz.jalmevel.map;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileProvider;

import java.io.Closeable;
import java.io.IOException;

/**
 * A tile provider that also tells the zoom range and area it covers, and holds resources (a
 * database, files) that close() releases.
 */
public interface MapTileProvider extends TileProvider, Closeable {

    float getMinZoom();

    float getMaxZoom();

    LatLngBounds getBounds();

    @Override
    void close() throws IOException;
}
