/*
 * Builds an MBTiles database, a zipped asset package and KML files in a temporary folder, and
 * checks what the map classes read from them. One test queries each tile provider alone and then
 * through a chain that merges their zoom ranges and bounds and that closes them. The other parses
 * lines and polygons together with their coordinates and style colours, and checks the null
 * results for a point and for a missing file.
 */
package cz.jalmevel.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map tile providers give the tiles they hold, and KML files come back as a line or a
 * polygon with their points and colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapTilesAndKmlTest {

    /**
     * The two tiles differ only in their last byte, so an assertion shows which provider served a
     * tile.
     */
    private static final byte[] MB_TILE = {(byte) 0x89, 'P', 'N', 'G', 1};
    private static final byte[] ASSET_TILE = {(byte) 0x89, 'P', 'N', 'G', 2};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tileProvidersReturnTheirTiles() throws Exception {
        // an MBTiles file: tiles at zoom 5 and 6, rows in TMS order, zoom range 3-15 in metadata
        File mbtiles = tmp.newFile("alps.mbtiles");
        // The database is written through this connection and closed before the provider reopens
        // it read-only.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mbtiles, null);
        db.execSQL("create table metadata (name text, value text)");
        db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        // bounds is read as west,south,east,north, which becomes LatLngBounds from (47, 10) to
        // (48, 13).
        db.execSQL("insert into metadata values ('bounds', '10.0,47.0,13.0,48.0'), ('minzoom', '3'), ('maxzoom', '15')");
        // Decoy rows whose tile_row equals the xyz y; a provider that skipped the TMS flip would
        // return x'00' for (17, 20, 5) instead of MB_TILE.
        db.execSQL("insert into tiles values (5, 17, 20, x'00'), (6, 34, 22, x'00')");
        db.execSQL("insert into tiles values (5, 17, 11, ?)", new Object[] {MB_TILE}); // xyz y = 31 - 11 = 20
        db.close();
        MBTilesTileProvider mb = new MBTilesTileProvider(
                SQLiteDatabase.openDatabase(mbtiles.getPath(), null, SQLiteDatabase.OPEN_READONLY));

        // Arguments are x, y, zoom in xyz order.
        Tile tile = mb.getTile(17, 20, 5);
        assertEquals(256, tile.width);
        assertArrayEquals(MB_TILE, tile.data);
        // Missing tiles return the shared NO_TILE instance, so identity is checked.
        assertSame(TileProvider.NO_TILE, mb.getTile(1, 1, 5));
        assertEquals(3f, mb.getMinZoom(), 0f);
        assertEquals(15f, mb.getMaxZoom(), 0f);
        assertEquals(new LatLngBounds(new LatLng(47, 10), new LatLng(48, 13)), mb.getBounds());

        // tiles bundled as assets world/z/x/y.png, here from an asset package made for the test
        File apk = tmp.newFile("tiles.apk");
        // Entries under "assets/" in an archive added as an asset path become readable as
        // world/z/x/y.png.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/world/7/68/83.png")); // xyz y = 127 - 83 = 44
            zip.write(ASSET_TILE);
            zip.closeEntry();
        }
        // The AssetManager constructor and addAssetPath are reached through reflection so the
        // archive can be added as an asset path.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // The subclass supplies the zoom range and bounds that the chain later merges.
        AssetsCustomMapTileProvider bundled = new AssetsCustomMapTileProvider(assets) {
            public float getMaxZoom() { return 8; }
            public float getMinZoom() { return 7; }
            public LatLngBounds getBounds() { return new LatLngBounds(new LatLng(46, 9), new LatLng(47.5, 11)); }
        };
        assertArrayEquals(ASSET_TILE, bundled.getTile(68, 44, 7).data);
        // y 45 maps to row 127 - 45 = 82, for which no asset exists.
        assertSame(TileProvider.NO_TILE, bundled.getTile(68, 45, 7));

        // the online map: 512 px tiles at URLs in TMS order
        CustomMapUrlTileProvider online = new CustomMapUrlTileProvider();
        // x 3, y 2, zoom 4 gives row 2^4 - 1 - 2 = 13, so the URL holds zoom 4, x 3 and row 13.
        assertEquals("http://tiles.maps.example/512/4/3/13.png", online.getTileUrl(3, 2, 4).toString());
        assertEquals(6f, online.getMinZoom(), 0f);
        assertEquals(9f, online.getMaxZoom(), 0f);

        // the chain asks each provider in turn and covers all their zooms and areas
        ChainTileProvider chain = new ChainTileProvider();
        // The MBTiles provider is added first, then the bundled one.
        chain.AddTileProvider(mb);
        chain.AddTileProvider(bundled);
        assertArrayEquals(MB_TILE, chain.getTile(17, 20, 5).data);
        assertArrayEquals(ASSET_TILE, chain.getTile(68, 44, 7).data);
        // Neither provider holds a tile at x 0, y 0, zoom 9, so the chain falls through to
        // NO_TILE.
        assertSame(TileProvider.NO_TILE, chain.getTile(0, 0, 9));
        // The smallest minimum of 3 and 7, and below the largest maximum of 15 and 8.
        assertEquals(3f, chain.getMinZoom(), 0f);
        assertEquals(15f, chain.getMaxZoom(), 0f);
        // The union of the two bounds: south min(47, 46), west min(10, 9), north max(48, 47.5),
        // east max(13, 11).
        assertEquals(new LatLngBounds(new LatLng(46, 9), new LatLng(48, 13)), chain.getBounds());
        chain.close();
        // After the chain is closed, the MBTiles provider it held no longer returns tiles.
        assertSame(TileProvider.NO_TILE, mb.getTile(17, 20, 5));
    }

    /**
     * KML colours are aabbggrr, so ff0000ff is opaque red and 7fff0000 has alpha 7f and blue ff.
     */
    private static final String STYLE = "<Style id='s'><LineStyle><color>ff0000ff</color><width>3</width></LineStyle>"
            + "<PolyStyle><color>7fff0000</color></PolyStyle></Style>";

    /**
     * Each file wraps the geometry in a Placemark that uses style s through styleUrl "#s".
     */
    private File kml(String name, String geometry) throws Exception {
        File file = tmp.newFile(name);
        String text = "<?xml version='1.0' encoding='UTF-8'?><kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + STYLE + "<Placemark><styleUrl>#s</styleUrl>" + geometry + "</Placemark></Document></kml>";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void kmlGivesLinesAndPolygons() throws Exception {
        // a point is neither a line nor a polygon
        assertNull(KmlPlacemark.parse(kml("point.kml", "<Point><coordinates>11.0,47.5,0</coordinates></Point>"), 1));

        // a line, its tuples on one line as KML writers usually put them
        KmlPlacemark line = KmlPlacemark.parse(kml("line.kml",
                "<LineString><coordinates>11.0,47.5,0 11.1,47.6,0 11.2,47.7,0</coordinates></LineString>"), 2);
        // The second argument to parse comes back as the placemark's id.
        assertTrue(line instanceof KmlPolyline);
        assertEquals(2, line.getId());
        // Each lon,lat,alt tuple becomes a {lat, lon} pair, and the altitude is dropped.
        assertArrayEquals(new float[][] {{47.5f, 11.0f}, {47.6f, 11.1f}, {47.7f, 11.2f}}, line.getCoordinates());
        assertEquals(Color.RED, line.getStrokeColor()); // KML ff0000ff is aabbggrr
        assertEquals(3f, line.getStrokeWidth(), 0f);

        // a polygon, one tuple a line with a blank line between
        KmlPlacemark polygon = KmlPlacemark.parse(kml("polygon.kml",
                "<Polygon><outerBoundaryIs><LinearRing><coordinates>\n  11.0,47.0,0\n  12.0,47.0,0\n\n  12.0,48.0,0\n"
                        + "  11.0,47.0,0\n</coordinates></LinearRing></outerBoundaryIs></Polygon>"), 3);
        assertTrue(polygon instanceof KmlPolygon);
        // The blank line adds no point; the closing point, equal to the first, is kept, giving
        // four pairs.
        assertArrayEquals(new float[][] {{47f, 11f}, {47f, 12f}, {48f, 12f}, {47f, 11f}}, polygon.getCoordinates());
        assertEquals(Color.RED, polygon.getStrokeColor());
        // aabbggrr 7f ff 00 00 rearranged as ARGB gives 0x7f0000ff.
        assertEquals(0x7f0000ff, ((KmlPolygon) polygon).getFillColor()); // half-transparent blue
        assertFalse(new File(tmp.getRoot(), "missing.kml").exists());
        // A file that does not exist gives null rather than an exception.
        assertNull(KmlPlacemark.parse(new File(tmp.getRoot(), "missing.kml"), 4));
    }
}
