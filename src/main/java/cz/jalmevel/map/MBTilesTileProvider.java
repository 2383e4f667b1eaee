/*
 * Serves map tiles and coverage data from an MBTiles-style SQLite database passed in by the
 * caller, which this object closes in close(). Each tile image is looked up per request by column,
 * row and zoom and returned as an in-memory stream. Zoom limits and geographic bounds are read on
 * first use and cached in nullable fields. Zoom limits come from the metadata table when present
 * and otherwise from a scan of the tiles table.
 */
package cz.jalmevel.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MBTilesTileProvider extends LocalMapTileProvider {

	/**
	 * tiles
	 */
    public static final String TABLE_TILES = "tiles";
    
    public static final String COL_TILES_ZOOM_LEVEL = "zoom_level";
    public static final String COL_TILES_TILE_COLUMN = "tile_column";
    public static final String COL_TILES_TILE_ROW = "tile_row";
    public static final String COL_TILES_TILE_DATA = "tile_data";
    
	private static final String TAG = MBTilesTileProvider.class.getSimpleName();

	/**
	 * Every lookup method queries this handle directly, so it must still be open when they run.
	 */
	private final SQLiteDatabase mDatabase;
	/**
	 * Null means not yet resolved; the boxed type lets the getters tell an unresolved value apart
	 * from a real zoom of 0.
	 */
	private Float minZoom = null;
	private Float maxZoom = null;
	private LatLngBounds bounds = null; 
	
	public MBTilesTileProvider(SQLiteDatabase mDatabase) {
		this.mDatabase = mDatabase;
	}
	
	@Override
	public void close() {
		if (mDatabase != null) {
			Log.d(TAG, "Closing MAP DB " + mDatabase.getPath());
			mDatabase.close();
		}
	}

    /**
     * Parses the metadata "bounds" value as left,bottom,right,top in degrees. For example,
     * "14.2,49.9,14.7,50.2" gives southwest (49.9, 14.2) and northeast (50.2, 14.7). A missing row
     * or fewer than four parts throws, and nothing here catches it.
     */
    private LatLngBounds resolveBoundaries() {
    	Cursor c = mDatabase.rawQuery("Select value from metadata where name = ?", new String[] {"bounds"});
    	try {
    		c.moveToFirst();
    		String edges[] = c.getString(0).split(",");
    		double left = Double.valueOf(edges[0]);
    		double bottom = Double.valueOf(edges[1]);
    		double right = Double.valueOf(edges[2]);
    		double top = Double.valueOf(edges[3]);
    		return new LatLngBounds(new LatLng(bottom, left), new LatLng(top, right));
    	} finally {
    		c.close();
    	}
    }
        
    /**
     * Returns the metadata "minzoom" value. If that row is absent, getInt on the empty cursor
     * throws and the catch falls through to a min(zoom_level) query over every tile. The value is
     * whole-numbered even though it is returned as a float.
     */
    private float resolveMinZoom() {
    	try {
    		Log.d(TAG, "Loading min zoom leves from meta data...");
    		Cursor c = mDatabase.rawQuery("Select value from metadata where name = ?", new String[] {"minzoom"});
    		try {
        		c.moveToFirst();
				return c.getInt(0);
    		} finally {
    			c.close();
    			Log.d(TAG, "Loading max zoom leves from meta data done");
    		}
    	} catch (Exception e) {
    		Log.i(TAG, "Zoom level metadata not found - let's query it");
    	}

    	Log.d(TAG, "Loading min max zoom leves using request...");
		Cursor c = mDatabase.rawQuery("Select min(zoom_level) from tiles", new String[0]);
		try {
    		c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
			Log.d(TAG, "Loading min max zoom leves using request done");
		}
    }
        
    /**
     * Mirror of resolveMinZoom, using the "maxzoom" key and max(zoom_level) instead.
     */
    private float resolveMaxZoom() {
    	try {
    		Log.d(TAG, "Loading min zoom leves from meta data...");
    		Cursor c = mDatabase.rawQuery("Select value from metadata where name = ?", new String[] {"maxzoom"});
    		try {
        		c.moveToFirst();
				return c.getInt(0);
    		} finally {
    			c.close();
    			Log.d(TAG, "Loading max zoom leves from meta data done");
    		}
    	} catch (Exception e) {
    		Log.i(TAG, "Zoom level metadata not found - let's query it");
    	}

    	Log.d(TAG, "Loading max zoom leves using request...");
		Cursor c = mDatabase.rawQuery("Select max(zoom_level) from tiles", new String[0]);
		try {
    		c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
			Log.d(TAG, "Loading max zoom leves using request done");
		}
    }

    /**
     * Reports every coordinate as present without touching the database. A missing tile only shows
     * up later, when getTileInputStream finds no row and returns null.
     */
    @Override
    protected boolean hasTile(int x, int y, int zoom) {
    	return true;
    }
	
	/**
	 * Returns the tile_data blob of the row matching column x, row y and zoom. The blob is fully
	 * loaded into a ByteArrayInputStream, so the cursor can be closed before returning. Yields
	 * null when no row matches or any error occurs, and logs the error.
	 */
	@Override
	protected InputStream getTileInputStream(int x, int y, int zoom) {
		try {
			InputStream is = null;
			String[] projection = { COL_TILES_TILE_DATA };
	        String[] selectionArgs = new String[] { Integer.toString(x), Integer.toString(y), Integer.toString(zoom)};
			Cursor cursor = null;
			try {
				cursor = mDatabase.query(TABLE_TILES, projection,
		                COL_TILES_TILE_COLUMN + "=? and " + COL_TILES_TILE_ROW + "=? and " + COL_TILES_ZOOM_LEVEL + "=?",  
		                selectionArgs, null, null, null);
				// If several rows match, only the first one is used.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					is = new ByteArrayInputStream(cursor.getBlob(0));
				}
			} catch(Exception e) {
				Log.e(TAG, "Cannot read maptile stream x=" + x + " y=" + y + " zoom=" + zoom, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return is;
		} catch (Throwable t) {
			Log.w(TAG, "Error getting db stream: x=" + x + " y=" + y + " zoom=" + zoom , t);
			return null;
		}
	}
	
	/**
	 * Resolved on the first call and reused on every later call.
	 */
	@Override
	public float getMinZoom() {
		if (minZoom == null) {
			minZoom = resolveMinZoom();
		}
		return minZoom;
	}
	
	/**
	 * Same lazy caching as getMinZoom.
	 */
	@Override
	public float getMaxZoom() {
		if (maxZoom == null) {
			maxZoom = resolveMaxZoom();
		}
		return maxZoom;
	}

	/* (non-Javadoc)
	 * @see cz.jalmevel.map.LocalMapTileProvider#getBounds()
	 */
	@Override
	public LatLngBounds getBounds() {
		// Resolved once from metadata and cached. If resolveBoundaries throws, bounds stays null
		// and the next call tries again.
		if (bounds == null) {
			bounds = resolveBoundaries();
		}
		return bounds;
	}
	
	@Override
	public String toString() {
		return TAG + "[mDatabase=" + mDatabase.getPath() + "]";
	}
	
}
