/*
 * Serves map tiles bundled in the app's assets at world/<zoom>/<x>/<y>.png, for the tile-reading
 * logic of its parent class. hasTile lists the column directory and looks for the row's file name.
 * getTileInputStream gives null when the file cannot be opened. Subclasses supply the zoom range
 * and bounds.
 */
package cz.jalmevel.map;

import android.content.res.AssetManager;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Offline map.
 */
public abstract class AssetsCustomMapTileProvider extends LocalMapTileProvider {
    private AssetManager mAssets;

    public AssetsCustomMapTileProvider(AssetManager assets) {
        mAssets = assets;
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened; the caller treats null as
     * no image.
     */
    protected InputStream getTileInputStream(int x, int y, int z) {
        InputStream in = null;
        try {
            in = mAssets.open(getTileFileName(x, y, z));
        } catch (IOException e) {
            // tile is not bundled
        }
        return in;
    }

    private String getTileFileName(int x, int y, int zoom) {
        return "world/" + zoom + "/" + x + "/" + y + ".png";
    }

    protected boolean hasTile(int x, int y, int zoom) {
        try {
            // list() returns plain names of the given directory's entries
            String[] files = mAssets.list("world/" + zoom + "/" + x);
            if (files == null) {
                return false;
            }
            List<String> list = Arrays.asList(files);
            // E.g. x=3, y=5, zoom=4 looks for "5.png" among the entries of world/4/3.
            return list.contains(y + ".png");
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
    }

    public abstract float getMaxZoom();
    public abstract float getMinZoom();
    public abstract LatLngBounds getBounds();
}
