/*
 * Shows the published guide collections as markers on an osmdroid map, with one more marker for
 * the device position. onCreate reads the per-guide arrays from the intent extras and starts
 * getRestful. In the background, getRestful fetches the collection list and fills the guides table
 * and coordinates, then loads each guide's first route to classify it by its sport tag.
 * onPostExecute builds the map with a winter or hiking icon per guide and wires marker taps to the
 * guide description screen. Marker indexes follow the downloaded order, so a tap is mapped back to
 * the intent arrays through guideIDSorted.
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

import com.crittercism.app.Crittercism;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

public class GuideMap_Activity extends Activity {

	MapView mapView;
	SlidingDrawer drawer;
	GPSService gps;
	Context cxt;

	ProgressDialog progressDialog;

	/**
	 * Markers in the download order of the guides, with the position marker appended last, so a
	 * tapped index lines up with guideID and guideNames.
	 */
	ArrayList<OverlayItem> anotherOverlayItemArray;

	/**
	 * Guide ids in the order of the intent's parallel arrays author, numberTours, storeID, price,
	 * currency and fullTourInfo; the tap handler searches it to turn a map index into an index for
	 * those arrays.
	 */
	String[] guideIDSorted;
	String[] author;
	String[] numberTours;

	boolean[] fullTourInfo;

	Button button;

	/**
	 * One row of 11 slots per downloaded guide: 0 name, 1 id, 2 tour count, 3 first tour id, 4
	 * sport tag value, 5 author tag value, 9 createdAt, 10 changedAt; this class writes nothing
	 * into slots 6 to 8.
	 */
	String guides[][];
	public String[] guideID;
	public String[][] tourIDs;
	public JSONArray tourIDs_JSON;
	String mapRessourceUrl;
	private IMapController mapController;
	private getRestful restTask;

	public ArrayList<String> guideNames = new ArrayList<String>();

	/**
	 * Centre of each guide in degrees; y is used as latitude and x as longitude when the GeoPoints
	 * are built.
	 */
	double[] guidePosX, guidePosY;

	ProgressDialog mProgressDialog;

	String[] storeID, price, currency;

	/**
	 * Per guide: 1 for a hike tag, 2 for skitour, snowshoe or sled, and 0 when no sport tag
	 * matched; 2 selects the winter icon, any other value the hiking icon.
	 */
	private int[] tourTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guides_map);

		cxt = this;

		Bundle extras = getIntent().getExtras();
		// The map is loaded only when extras are present; the tap handler indexes the arrays read
		// here.
		if (extras != null) {
			fullTourInfo = extras.getBooleanArray("fullTourInfo");
			numberTours = extras.getStringArray("numberTours");
			author = extras.getStringArray("author");
			storeID = extras.getStringArray("storeID");
			price = extras.getStringArray("price");
			currency = extras.getStringArray("currency");
			guideIDSorted = extras.getStringArray("guideIDSorted");

			// Created before the task starts so onPostExecute can read its latitude and longitude
			// for the position marker.
			gps = new GPSService(this);
			restTask = new getRestful();
			restTask.execute(new String[] { "http://api.tours.example/service/v005/collections/?username=publisher&status=PUBLIC" });

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (restTask != null) {
			restTask.cancel(false);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Drops drawable callbacks and child views from the root layout, so the drawables no
		// longer point back into this activity's views.
		unbindDrawables(findViewById(R.id.rl_guides_map_activity));
		System.gc();
	}

	/**
	 * Depth-first walk: every background loses its callback, and a group is emptied only after all
	 * of its children have been visited.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * The exit entry returns to Main_Activity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
	 * activities above it, passes the exit extra and finishes this one; the method returns false
	 * even for handled items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_guides:
			intent = new Intent(cxt, Guides_Activity.class);
			startActivity(intent);
			break;
		case R.id.menu_meinrother:
			intent = new Intent(cxt, MyRother_Activity.class);
			startActivity(intent);
			break;
		case R.id.menu_karte:
			intent = new Intent(cxt, Main_Map_Activity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:

			intent = new Intent(this, Main_Activity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
			break;

		}
		return false;
	}

	/**
	 * doInBackground writes the activity fields guides, guideID, guidePosX/Y, guideNames and
	 * tourTypes off the UI thread, and onPostExecute then reads them on the UI thread.
	 */
	private class getRestful extends AsyncTask<String, Integer, JSONArray> {

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(GuideMap_Activity.this, null,
					"Bitte warten...lade Karte", true);
		}

		protected JSONArray doInBackground(String... params) {
			String url = params[0];
			JSONArray json = null;
			int counter = 0;
			// retry the request up to three times
			while (json == null && counter < 3) {
				json = RestClientGet.getJSON(url, cxt);
				counter++;
			}
			if (json == null) {
				json = new JSONArray();
			}

			guides = new String[json.length()][];
			guideID = new String[json.length()];

			guidePosX = new double[json.length()];
			// This local shadows the field numberTours, so the field keeps the intent values that
			// the tap handler sends on.
			String[] numberTours = new String[json.length()];
			guidePosY = new double[json.length()];

			JSONObject json_data = new JSONObject();
			String guideNamesString[] = new String[json.length()];

			for (int i = 0; i < json.length(); i++) {
				// A JSONException skips only the rest of the current guide; values set before it
				// stay, and the loop goes on with the next guide.
				try {

					guides[i] = new String[11];
					json_data = json.getJSONObject(i);
					guideNames.add(json_data.optString("name"));

					guideNamesString[i] = json_data.optString("name");
					guides[i][0] = json_data.optString("name");
					tourIDs_JSON = json_data.getJSONArray("elementIds");

					guideID[i] = json_data.getString("id");
					guides[i][1] = json_data.getString("id");

					numberTours[i] = String.valueOf(tourIDs_JSON.length());
					guides[i][2] = String.valueOf(tourIDs_JSON.length());

					JSONObject guideLocationsJSON = json_data
							.getJSONObject("center");

					// The centre is read inside this loop, so a guide whose elementIds array is
					// empty keeps the position 0,0.
					for (int l = 0; l < tourIDs_JSON.length(); l++) {
						if (l == 0) {
							guides[i][3] = tourIDs_JSON.getString(l);
						}

						guidePosY[i] = Double.valueOf(guideLocationsJSON
								.getString("y"));
						guidePosX[i] = Double.valueOf(guideLocationsJSON
								.getString("x"));
					}
					guides[i][9] = json_data.getString("createdAt");
					guides[i][10] = json_data.getString("changedAt");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			tourTypes = new int[guides.length];

			// determine the tour type of each guide from the tags of its first tour
			for (int i = 0; i < guides.length; i++) {
				JSONArray j2;
				url = "http://api.tours.example/service/v005/routes/" + guides[i][3]	+ "/";
				json_data = RestClientGet.getJSONObject(url, cxt);
				try {
					j2 = json_data.getJSONArray("tags");

					for (int k = 0; k < j2.length(); k++) {
						// Tags are key/value strings; for example "!@sport/hike" splits into
						// "!@sport" and "hike", which stores "hike" in slot 4 and sets tourTypes
						// to 1.
						String[] splitted = String.valueOf(j2.get(k)).split("/");

						if (splitted[0].contains("rother@author")) {
							guides[i][5] = splitted[1];
						}
						// With several sport tags the last one wins, and a value matching none of
						// the four leaves the type at 0.
						if (splitted[0].contains("!@sport")) {
							guides[i][4] = splitted[1];
							if (splitted[1].contains("hike")) {
								tourTypes[i] = 1;
							} else if (splitted[1].contains("skitour")) {
								tourTypes[i] = 2;
							} else if (splitted[1].contains("snowshoe")) {
								tourTypes[i] = 2;
							} else if (splitted[1].contains("sled")) {
								tourTypes[i] = 2;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException nex) {
					Crittercism.logHandledException(nex);
				}
			}

			return json;
		}

		protected void onPostExecute(JSONArray json) {

			DisplayMetrics dm = null;
			float ppi = 0;
			try {
				dm = cxt.getResources().getDisplayMetrics();
				if (dm.densityDpi > DisplayMetrics.DENSITY_LOW && dm.densityDpi > DisplayMetrics.DENSITY_MEDIUM && dm.densityDpi > DisplayMetrics.DENSITY_HIGH) {					
					ppi = dm.densityDpi;
				}
			} catch (Exception e) {
			}

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem / 1048576L;
			if (availableMegs < 50) {
			}

			mapView = (MapView) findViewById(R.id.mapview_guides);
			float scale = GuideMap_Activity.this.getBaseContext().getResources()
					.getDisplayMetrics().density;
			// Tiles are sized at 256 pixels times the screen density, e.g. 512 at density 2.0, so
			// they keep their physical size on dense screens.
			int tileSize = (int) (256 * scale);
			XYTileSource freemap = new XYTileSource("kmt", 0, 18, tileSize,
					".png", CustomTileSource.TILE_URL);
			mapView.setTileSource(freemap);

			mapView.setBuiltInZoomControls(false);
			mapView.setMultiTouchControls(true);
			mapView.setEnabled(true);

			anotherOverlayItemArray = new ArrayList<OverlayItem>();
			// Markers are created in guide order, so overlay index i matches index i in guideID
			// and guideNames.
			for (int i = 0; i < guideNames.size(); i++) {
				OverlayItem olItem = new OverlayItem(guideNames.get(i),
						guideNames.get(i), new GeoPoint((int) (guidePosY[i] * 1E6),
								(int) (guidePosX[i] * 1E6)));
				Drawable newMarker = null;
				if(tourTypes[i] == 2){
					newMarker=cxt.getResources().getDrawable(
							R.drawable.mapicon_winter);
				}else{
					newMarker=cxt.getResources().getDrawable(
							R.drawable.mapicon_wander);
				}
				
				olItem.setMarker(newMarker);
				anotherOverlayItemArray.add(olItem);
			}

			// The position marker goes last; its title is what the tap handler checks in order to
			// ignore it.
			OverlayItem olItem = new OverlayItem("Standort",
					"Standort", new GeoPoint((int) (gps.getLatitude() * 1E6),
							(int) (gps.getLongitude() * 1E6)));
			Drawable newMarker = cxt.getResources().getDrawable(
					R.drawable.mapmarker_currentposition);
			olItem.setMarker(newMarker);
			anotherOverlayItemArray.add(olItem);

			ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
					cxt, anotherOverlayItemArray,
					new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

						@Override
						public boolean onItemSingleTapUp(int index,
								OverlayItem item) {

							// Taps on the position marker do nothing; both listeners return true
							// to mark the gesture as handled.
							if (!item.getTitle().equals("Standort")) {
								Intent i = new Intent(getBaseContext(),
										GuideDescription_Activity.class);
								int position=0;
								// Linear search for the tapped id. If nothing matches, position
								// stays 0 and the first entry's data is sent; if the id appears
								// twice, the last match wins.
								for(int u=0;u<guideIDSorted.length;u++){
									if(guideIDSorted[u]!=null){
										if(guideIDSorted[u].equals(guideID[index])){
											position=u;
										}
									}
								}
								// The name comes from guideNames by map index, while all other
								// extras come from the intent arrays at the matched position.
								i.putExtra("guideName", guideNames.get(index));
								i.putExtra("guideID", guideIDSorted[position]);
								i.putExtra("numberTours", numberTours[position]);
								i.putExtra("author", author[position]);
								i.putExtra("storeID", storeID[position]);
								i.putExtra("price", price[position]);
								i.putExtra("currency", currency[position]);
								i.putExtra("fullTourInfo", fullTourInfo[position]);
								startActivity(i);
							}
							return true;
						}

						@Override
						public boolean onItemLongPress(int index,
								OverlayItem item) {
							return true;
						}
					});

			// The marker overlay is added before the scale bar, so the scale bar is drawn on top
			// of it.
			mapView.getOverlays().add(anotherItemizedIconOverlay);
			ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(mapView);
			mapView.getOverlays().add(myScaleBarOverlay);

			mapView.invalidate();
			mapController = mapView.getController();
			// Starts at zoom 3 around a fixed centre given in microdegrees.
			mapController.setZoom(3);
			GeoPoint point2 = new GeoPoint(52502848, -149174);
			mapController.setCenter(point2);

			Button btnHome = (Button) findViewById(R.id.btn_back_tour_to_guides);
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), Main_Activity.class);
					startActivity(i);
				}
			});

			Button btnBack = (Button) findViewById(R.id.btn_back_guidesmap);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// The dialog opened in onPreExecute closes only after the map and the buttons are
			// ready.
			progressDialog.dismiss();

		}

	}

}
