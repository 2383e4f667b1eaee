/*
 * Builds map tile URLs for osmdroid as base URL, then zoom/x/y, then the filename ending. tileUrl
 * supplies the base URL from the server settings, with a fallback default.
 */
package de.dalrodex.library;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

import de.dalrodex.library.network.ServerSettings;

public class CustomTileSource extends OnlineTileSourceBase {
    // Read when a map is made, so a changed server setting is used (not fixed at class loading).
    public static String[] tileUrl() {
        return new String[]{ServerSettings.url(ServerSettings.KEY_TILE_URL, "http://tileserver.example/tiles/opentopo/")};
    }

    public CustomTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String[] aBaseUrl) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
    }

    /**
     * Example: base ".../opentopo/", zoom 12, x 2200, y 1400 and ending ".png" give
     * ".../opentopo/12/2200/1400.png". No slash is added after the base, so the base must end with
     * one.
     */
    @Override
    public String getTileURLString(long pMapTileIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getBaseUrl());
        sb.append(MapTileIndex.getZoom(pMapTileIndex));
        sb.append("/");
        sb.append(MapTileIndex.getX(pMapTileIndex));
        sb.append("/");
        sb.append(MapTileIndex.getY(pMapTileIndex));
        sb.append(mImageFilenameEnding);
        return sb.toString();
    }
}
