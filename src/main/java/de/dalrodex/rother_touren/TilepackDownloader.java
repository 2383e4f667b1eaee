/*
 * Static helpers for preparing tile pack downloads: they check the network type and external
 * storage, derive a zip name from a request query, check and create the tile directory, test for
 * an existing zip and turn a coordinate into tile numbers. They keep no state; directory and zip
 * paths come from FileIO.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class TilepackDownloader {

	static final int TIMEOUT = 20000;
	
	/**
	 * Returns 2 when Wi-Fi is connected, 1 when only mobile data is, else 0; Wi-Fi wins when both
	 * are up. Any exception also gives 0.
	 */
	static final int checkConnection(Context cxt) {
		// Default value is 0
		int conState = 0;
		
		try {
			ConnectivityManager connMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetwork = connMgr.getNetworkInfo(ConnectivityManager. TYPE_WIFI);
			NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager. TYPE_MOBILE);  
		
			if ( mNetwork != null && mNetwork.isConnected() )
			{
				conState = 2;
			}
			else if ( mMobile != null && mMobile.isConnected() )
			{
				conState = 1;
			}
			else
			{
				conState = 0;
			}
		} catch (Exception ex) {}
		
		return conState;
	}
	
	/**
	 * True only for MEDIA_MOUNTED, so read-only or removed storage counts as unavailable.
	 */
	static final boolean checkStorage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		else
			return false;
	}
	
	/**
	 * Needs exactly one '?' and five key=value pairs, read by position; keys are never checked.
	 * For "tiles?layer=topo&zs=5&ze=12&x=17&y=11" zooms pad to two digits and x and y to seven,
	 * giving "topo051200000170000011.zip". Any other shape, an empty layer, or a pair like "x=" or
	 * "x=1=2" returns null.
	 */
	static final String generateZipName(String requestString) {		
		// Verify parameters using regex
		String[] array;
	    array = requestString.split("\\?");
	     
	    if(    (array.length != 2)
	        || (array[0].length() == 0)
	        || (array[1].length() == 0)) 
	      return null;
	    else 
	    {
	        array = array[1].split("&");
	      
	        if ( array.length != 5)
	        	return null;
	        
	        String[] layer = array[0].split("=");
	        String[] zoom_start = array[1].split("=");
	        String[] zoom_end = array[2].split("=");
	        String[] x = array[3].split("=");
	        String[] y = array[4].split("=");
	        
	        if ( ( layer.length != 2 )
	        	|| ( zoom_start.length != 2 )
	        	|| ( zoom_end.length != 2 )
	        	|| ( x.length != 2 )
	        	|| ( y.length != 2 ) )
	        	return null;
	        
	        // Start generating file name
	        StringBuilder fileName = new StringBuilder();
	        // Layer
	        if ( layer[1].length() == 0 )
	        	return null;
	        else
	        	fileName.append(layer[1]);
	        
	        // Zoom_start
	        if ( zoom_start[1].length() == 1 )
	        	fileName.append('0');
	        
	        fileName.append(String.format("%s", zoom_start[1]));

	        // Zoom_end
	        if ( zoom_end[1].length() == 1 )
	        	fileName.append('0');
	        
	        fileName.append(String.format("%s", zoom_end[1]));
	        
	        // Values longer than seven digits give negative padding, so they are appended whole.
	        int paddingX = 7 - x[1].length();
	        int paddingY = 7 - y[1].length();
	        
	        // x
	        for (int i = 0; i < paddingX; i++)
	        	fileName.append('0');
	        
	        fileName.append(String.format("%s", x[1]));

	        // y
	        for (int i = 0; i < paddingY; i++)
	        	fileName.append('0');
	        
	        fileName.append(String.format("%s", y[1]));
	        fileName.append(".zip");
	        
	        return fileName.toString();
	    }
	}
	
	static final boolean checkDirExists(Context cxt) { 
		File f = new File(FileIO.getSaveOsmdroidDir(cxt)); 
		
		return f.isDirectory();
	}
	
	/**
	 * Always returns 0 whatever mkdirs does; use checkDirExists to learn the outcome.
	 */
	static final int createTileDir(Context cxt) 
	{ 
		File directory = new File(FileIO.getSaveOsmdroidDir(cxt));
			directory.mkdirs();
		
		return 0;
	}
	
	static final boolean checkZipExists(Context cxt, String filename) {		
		String filePath = FileIO.getReadOsmdroidDir(filename, cxt);
		
		if ( filePath == null )
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the x and y tile numbers of the given coordinate
	 * at the given zoom level
	 */
	public static int[] getTileNumber(final double lat, final double lon, final int zoom) 
	{
		 double latitude = lat;
		 double longitude = lon;
		 int zoomLevel = zoom;
		 
		 // Web Mercator tiles with 2^zoom per axis: lat 0, lon 0, zoom 1 give x = floor(0.5*2) = 1
		 // and y = floor((1-0)/2*2) = 1.
		 int xtile = (int)Math.floor( (longitude + 180) / 360 * (1<<zoomLevel) );
		 int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2 * (1<<zoomLevel) );
		 
		 return new int[] {xtile, ytile};
	}
}
