/*
 * Shows every tour of a guide as a difficulty-coloured marker on an osmdroid map, along with a
 * marker for the device's position, and opens the tour detail screen when a tour marker is tapped.
 * onCreate reads the guide fields and the serialized tour table from the intent extras, builds the
 * overlays and centers the map. It then starts an AsyncTask that waits for layout before zooming
 * to the box around all tour starts. The arrays allTours_x and allTours_y are shared between
 * onCreate and that task. onDestroy detaches drawables and clears the tile cache.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SlidingDrawer;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

public class MapToursOverview_Activity extends Activity {

	/**
	 * Guide fields copied from the launching intent and passed on unchanged to the tour detail
	 * screen on every tap.
	 */
	String guideName, guideID, numberTours, author, storeID, price, currency, mapRessourceUrl;
	/**
	 * One row per tour; columns read here are 0 name, 1 id, 2 start longitude, 3 start latitude, 9
	 * difficulty code and 10 access flag.
	 */
	private String[][] tours;
	Context cxt;
	SlidingDrawer drawer;
	Button button;
	MapView mapView;
	ArrayList<OverlayItem> anotherOverlayItemArray;
	private IMapController mapController;
	ProgressDialog mProgressDialog;
	/**
	 * Start coordinates of every tour, filled in onCreate and read again by setBoundingBox once
	 * the view has been laid out.
	 */
	double allTours_x [], allTours_y [];
	/**
	 * Starts with the intent's value and becomes true when a tapped tour's column 10 is "PUBLIC";
	 * it then stays true for all later taps.
	 */
	boolean fullTourInfo;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tours_map);
		cxt = (MapToursOverview_Activity) this;
		
		// Check, whether an Internet connection is available
		TilepackDownloader.checkConnection(cxt);
		
		// GPS
		GPSService gps = new GPSService(MapToursOverview_Activity.this);
		// The position marker further down still uses whatever coordinates this service returns,
		// even when GPS is off.
		if (gps.isGPSEnabled == false) gps.showSettingsAlert();
		
		// Progress dialog
		ProgressDialog mProgressDialog  = new ProgressDialog(MapToursOverview_Activity.this);
		mProgressDialog.setMessage("Lade Kartendaten");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		Bundle extras = getIntent().getExtras();

		// The map, markers and button handlers are set up only when the intent carries extras;
		// without extras the bare layout is shown.
		if (extras != null) {
			guideName 	= extras.getString("guideName");
			guideID 	= extras.getString("guideID");
			numberTours = extras.getString("numberTours");
			author 		= extras.getString("author");
			storeID		= extras.getString("storeID");
			price 		= extras.getString("price");
			currency	= extras.getString("currency");
			fullTourInfo = extras.getBoolean("fullTourInfo");
			
			Bundle extra = getIntent().getExtras();
			// The String[][] comes back from the Bundle as an Object[] whose elements are String[]
			// rows, so it is rebuilt row by row.
			Object[] objectArray = (Object[]) (Object[]) extra
					.getSerializable("tours");
			
			//
			// Change String[] Array from Object[] Array
			//
			int horizontalLength = 0;
			// The width comes from the first row; an empty table gives a 0 x 0 array.
			if (objectArray.length > 0)
				horizontalLength = ((Object[]) objectArray[0]).length;
			int[] dimensions = { objectArray.length, horizontalLength };

			// All tours
			tours = (String[][]) Array.newInstance(String.class, dimensions);
			int rowIndex = 0;
			for (Object row : objectArray) {
				// Exactly twelve columns are copied per row, so every row, including the first
				// that sets the width, needs at least 12 entries or onCreate ends with
				// ArrayIndexOutOfBoundsException.
				for (int column = 0; column < 12; column++) {
					tours[rowIndex][column] = ((String[]) row)[column];
				}
				rowIndex++;
			}

			try {
				DisplayMetrics dm = cxt.getResources().getDisplayMetrics();

				if (dm.densityDpi <= 120) {
				} else if (dm.densityDpi <= 160) {
				} else if (dm.densityDpi <= 240) {
				} else {
				}

			} catch (Exception e1) {
			}

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(
					ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Converts bytes to megabytes with 1048576 = 1024 * 1024, so 104857600 bytes gives
			// 100.
			long availableMegs = mi.availMem / 1048576L;
			if (availableMegs < 50) {
			}
			
			mapView = (MapView) findViewById(R.id.mapview_tours);
			
			//
			// Setting the scale
			//
			float scale = this.getBaseContext().getResources().getDisplayMetrics().density;
	        // Tile size grows with screen density so that tiles keep their physical size, e.g.
	        // density 1.5 gives 256 * 1.5 = 384 pixels.
	        int newScale = (int) (256.0f * scale);
			// Serves zoom levels 0 to 18 as png tiles from CustomTileSource.TILE_URL.
			XYTileSource freemap = new XYTileSource("kmt", 0, 18, newScale, ".png",
					CustomTileSource.TILE_URL);
			mapView.setTileSource(freemap);

			
			//
			// Setting the map properties
			//
			mapView.setBuiltInZoomControls(true);
			mapView.setMultiTouchControls(true);
			mapView.setEnabled(true);
			
			
			anotherOverlayItemArray = new ArrayList<OverlayItem> ();
			final ArrayList<Integer> markerRows = new ArrayList<Integer>();
			
			
			for(int i=0; i<tours.length;i++) {
				// GeoPoint takes integer microdegrees, latitude first, so column 3 is latitude and
				// column 2 is longitude; 47.5 becomes 47500000. The title and snippet are both the
				// tour name.
				OverlayItem olItem = new OverlayItem(tours[i][0], tours[i][0], new GeoPoint(
						(int) (Double.parseDouble(tours[i][3]) * 1e6),
						(int) (Double.parseDouble(tours[i][2]) * 1e6)));
				
				Drawable newMarker;
				// A tour with a null difficulty gets no marker at all; "0" is easy, "1" is medium
				// and any other value is difficult.
				if (tours[i][9] != null) {
					if (tours[i][9].equals("0")) {
						newMarker = cxt.getResources().getDrawable(
								R.drawable.mapviewmarker_easy);
					} else if (tours[i][9].equals("1")) {
						newMarker = cxt.getResources().getDrawable(
								R.drawable.mapviewmarker_medium);
					} else
						newMarker = cxt.getResources()
								.getDrawable(
										R.drawable.mapviewmarker_difficult);

					olItem.setMarker(newMarker);
					anotherOverlayItemArray.add(olItem);
					markerRows.add(i);
				}
				
			}
			
			// Marker for the current position; the tap handler recognizes it by its "Standort"
			// title and ignores it.
			OverlayItem olItem = new OverlayItem("Standort", "Standort", new GeoPoint(
					(int) (gps.getLatitude() * 1e6),
					(int) (gps.getLongitude() * 1e6)));
			Drawable newMarker = cxt.getResources().getDrawable(
					R.drawable.mapmarker_currentposition);
			olItem.setMarker(newMarker);
			anotherOverlayItemArray.add(olItem);
			
			try {
				ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
						
						cxt,
						anotherOverlayItemArray,
						new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

							
							// Long presses are consumed without any action.
							public boolean onItemLongPress(int index,
									OverlayItem item) {
								return true;
							}

							
							public boolean onItemSingleTapUp(int index, OverlayItem item) {
								
								// Taps on the position marker are ignored; index is the item's
								// position in anotherOverlayItemArray and is mapped to its row in
								// tours.
								if(!item.getTitle().equals("Standort")) {
									index = markerRows.get(index);
									Intent tourDescription = new Intent(getBaseContext(), TourOverview_Activity.class);
									
									tourDescription.putExtra("guideName", 	guideName);
									tourDescription.putExtra("guideID", 	guideID);
									tourDescription.putExtra("tour",		tours[index]);
									tourDescription.putExtra("tourID",		tours[index][1]);
									tourDescription.putExtra("tourName", 	tours[index][0]);
									
									tourDescription.putExtra("tourStartX", 	Double.parseDouble(tours[index][2]));
									tourDescription.putExtra("tourStartY", 	Double.parseDouble(tours[index][3]));
									
									// Column 10 of the tapped row must be non-null, since
									// contentEquals is called on it.
									if(tours[index][10].contentEquals("PUBLIC")) fullTourInfo = true;
									
									tourDescription.putExtra("fullTourInfo", fullTourInfo);
		
									tourDescription.putExtra("numberTours",	numberTours);
									tourDescription.putExtra("author",		author);
									tourDescription.putExtra("storeID",		storeID);
									tourDescription.putExtra("price",		price);
									tourDescription.putExtra("currency",	currency);
									
									// Drops the marker list reference and the cached tiles before
									// the detail screen starts, to free memory.
									anotherOverlayItemArray = null;
									// Flush the tilecache in the mapview
									mapView.getTileProvider().clearTileCache();
									System.gc();
									
									startActivity(tourDescription);
								}
								
								return true;
							}

						});
				// Any error while building the marker overlay is swallowed, and the map then shows
				// without markers.
				mapView.getOverlays().add(anotherItemizedIconOverlay);
				
			} catch (Exception e) {
				
			}
			
			ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(mapView);
			mapView.getOverlays().add(myScaleBarOverlay);


			//
			// Moving the map
			//
			mapView.invalidate();
			mapController = mapView.getController();
			

			allTours_x = new double[tours.length];
			allTours_y = new double[tours.length];
			
			for(int i=0; i<tours.length; i++) {
				allTours_x[i] = Double.parseDouble(tours[i][2]);
				allTours_y[i] = Double.parseDouble(tours[i][3]);
			}
			
			
			// Center computed by TourMapHelper from all start points; zoom 8 is only the first
			// view until setBoundingBox zooms to fit.
			GeoPoint geoCenter = TourMapHelper.getRoutesBox(allTours_x, allTours_y);
			mapController.setCenter(geoCenter);
			mapController.setZoom(8);
			
			// Must start after allTours_x and allTours_y are filled, because onPostExecute reads
			// them.
			new setBoundingBox().execute();

			
			Button btnHome = (Button) findViewById(R.id.btn_back_tour_to_guides);
			btnHome.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Opens the guide list as a new activity on top, without finishing this one.
					Intent homeIntent = new Intent(getBaseContext(), Guides_Activity.class);
					startActivity(homeIntent);
				}
			});
			
			Button btnBack = (Button) findViewById(R.id.btn_back_guidesmap);
			btnBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
			
		} // if extra != null
	}
	
	
	/**
	 * Its background step waits until mapView reports a nonzero width, then onPostExecute zooms
	 * the map on the UI thread so that the box fits a measured view.
	 */
	private class setBoundingBox extends AsyncTask <String, Integer, Boolean> {
		
		// Waits until the map view has been laid out
		protected Boolean doInBackground(String... args) {
			
				boolean ready = false;
				// Polls with no pause and no timeout; the loop ends only once the view has a
				// width.
				while(!ready) {
					if (mapView.getWidth() != 0) ready = true;
			}
			
			return ready;
		}
		
		protected void onPostExecute(Boolean result){ 
			BoundingBoxE6 resultBox;
			// getRoutesBox runs again on the same coordinates right before getBoundingBox is read;
			// keep that order.
			TourMapHelper.getRoutesBox(allTours_x, allTours_y);
			 
			resultBox = TourMapHelper.getBoundingBox();
			
			mapView.zoomToBoundingBox(resultBox);
		}
		
		
		protected void onPreExecute() { }
		
}
	
	
	// Release drawables and views
	public void onDestroy() {
		super.onDestroy();
		// Walks the root layout and detaches drawable callbacks so that views and drawables can be
		// released.
		unbindDrawables(findViewById(R.id.rl_tours_map_activity));
		
		// Flush the map_view
		if (mapView != null) mapView.getTileProvider().clearTileCache();
		System.gc();
	}
	

	/**
	 * Depth first: clears each view's background callback and visits every child before
	 * removeAllViews, because removing the children first would leave nothing to visit.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	protected void onStart() {
		super.onStart();
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	
	/**
	 * Always returns false, even for a handled item; exit clears the stack back to Main_Activity
	 * with the "Exit me" extra and finishes this screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_karte:
			Intent map = new Intent(cxt, Main_Map_Activity.class);
			startActivity(map);
			break;
		case R.id.menu_guides:
			Intent guides = new Intent(cxt, Guides_Activity.class);
			startActivity(guides);
			break;
		case R.id.menu_meinrother:
			Intent myrother = new Intent(cxt, MyRother_Activity.class);
			startActivity(myrother);
			break;
		case R.id.menu_exit:
			Intent intent = new Intent(this, Main_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
			break;
		}
		return false;

	}
	
}
