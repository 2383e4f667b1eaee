/*
 * Shows one scrolling list that holds the user's recorded tours first and bookmarked tours after
 * them, filled by a background task. Bookmark data lives in seven parallel lists restored from
 * JSON-array strings in the default SharedPreferences, while server bookmark ids go into
 * bookmarksIDs and recorded tours come from RecordingHelper. The adapter and the click handler map
 * a row to a recorded tour when it is below recordedToursList.size(), and otherwise to a bookmark
 * index by subtracting that size. Tapping a bookmark runs getTour, which fetches the guide's
 * routes and opens TourOverview_Activity, and tapping a recorded tour opens RecordingMap_Activity.
 * In edit mode, remove buttons delete entries locally, rewrite the preferences and send a delete
 * request, while manageUploads reloads recorded tours after checking the upload queue.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark_Activity extends Activity {

	/**
	 * Seven parallel lists with one index per bookmark; every add or remove must touch all seven
	 * at the same index, or rows show and open the wrong data. With no bookmarks, each holds one
	 * placeholder entry whose name is "Keine Tour gemerkt" and whose tour ID is "0".
	 */
	ArrayList<String> bookmarksTourID = new ArrayList<String>();
	ArrayList<String> bookmarksTourName = new ArrayList<String>();
	ArrayList<String> bookmarksGuideName = new ArrayList<String>();
	ArrayList<String> bookmarksGuideID = new ArrayList<String>();
	ArrayList<String> bookmarksTourStartX = new ArrayList<String>();
	ArrayList<String> bookmarksTourStartY = new ArrayList<String>();
	ArrayList<String> bookmarksFullTour = new ArrayList<String>();
	/**
	 * Recorded tours, shown before the bookmarks; each inner list is read at index 0 as the name
	 * (title and description joined by "_"), at 1 as the server tour ID and at 2 as the completion
	 * value passed on.
	 */
	ArrayList<ArrayList<String>> recordedToursList  = new ArrayList<ArrayList<String>>();
	/**
	 * Read by getView on each row build to decide whether the remove button shows.
	 */
	private boolean editBookmark = false;

	/**
	 * Server bookmark ids in response order; a removal takes the entry at the same index as the
	 * local lists to build the delete URL, so both orders are expected to match.
	 */
	ArrayList<String> bookmarksIDs = new ArrayList<String>();
	ArrayList<String[]> tourStringList = new ArrayList<String[]>();

	public Context cxt;
	ProgressDialog progressDialog;
	CustomAdapter listAdapter;
	ListView bookmarkList;
	Button btn_edit;
	/**
	 * Filled by getTour with one String[12] per route of the fetched guide; the slot layout is
	 * listed there.
	 */
	String[][] tours;   //Arraylist in der alle komponenten der Tour gespeichert werden
	private String selectedTourID; //speichert die Tour ID des zu ladenen Tracks
	private int[] duration;
	private String[] tourNames;
	private int[] tourIDs;
	private double[] geoCoords_x, geoCoords_y, geoCoords_z;
	private double[] distance;
	private String guideName;
	private double[] altUp;
	public String guideID;
	/**
	 * Used with userLng as the user position for the per-route distance in getTour.
	 */
	public double userLat;
	public double userLng;


	public Bookmark_Activity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmarks);
		cxt=this;

		bookmarkList = (ListView)findViewById(R.id.listViewBookmarks);
		// The constructor ignores its arguments; the adapter reads the activity's lists directly.
		listAdapter = new CustomAdapter(bookmarksTourID, cxt);

		//ZURÜCK BUTTON im Header
		Button btnBack = (Button) findViewById(R.id.btn_back_bookmarks);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//Bearbeiten...
		btn_edit = (Button) findViewById(R.id.btn_editBookmark);
		btn_edit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reassigning the adapter makes the list rebuild its rows, so getView re-reads
				// editBookmark and shows or hides every remove button.
				if(!editBookmark) {
					btn_edit.setText("Fertig");
					editBookmark = true;
					bookmarkList.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
				else {
					btn_edit.setText("Bearbeiten");
					editBookmark = false;
					bookmarkList.setAdapter(listAdapter);
				}

			}
		});
		// The stored user name goes into the bookmark list query sent by getRestful.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String user = prefs.getString("username", null);
		//Daten einlesen
		new getRestful().execute("http://www.service.example/service/v005/bookmarks/list/?username="+user); //für meine Bookmarks

		//Manage uploads
		new manageUploads().execute();

	};

	@Override
	protected void onResume() {
		//Manage uploads
		new manageUploads().execute();
		// onResume also follows onCreate, so a fresh start launches two upload checks.
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}


	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and then
	 * emptying every ViewGroup after its children are handled.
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

	//Menu Options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu entry starts another activity; the exit entry clears the stack back to
		// Main_Activity with an "Exit me" extra and finishes this one. False is returned for every
		// item.
		switch (item.getItemId()) {
			case R.id.menu_meinrother: //open a new activity
				Intent myrother = new Intent(cxt, MyRother_Activity.class);
				startActivity(myrother);
				break;

			case R.id.menu_karte: //open a new activity
				Intent map = new Intent(cxt, Main_Map_Activity.class);
				startActivity(map);
				break;

			case R.id.menu_guides: //open a new activity
				Intent guides = new Intent(cxt, Guides_Activity.class);
				startActivity(guides);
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


	/**
	 * Bookmarks werden über eine AsyncTask geladen --> die working Methode dafür
	 */
	private class getRestful extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
			// Shown while the lists load and dismissed at the end of onPostExecute.
			progressDialog = ProgressDialog.show(Bookmark_Activity.this, null, "Bitte warten... lade", true);

		}

		@Override
		protected JSONArray doInBackground(String... sUrl) {

			String url = sUrl[0];
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
			// Each key holds a JSON array string written by the remove handler in getView, e.g.
			// "[\"12\",\"34\"]".
			String bookmarksTourIDString = prefs.getString("bookmarksTourID", null);
			String bookmarksTourNameString = prefs.getString("bookmarksTourName", null);
			String bookmarksGuideNameString = prefs.getString("bookmarksGuideName", null);
			String bookmarksGuideIDString = prefs.getString("bookmarksGuideID", null);
			String bookmarksTourStartXString = prefs.getString("bookmarksTourStartX", null);
			String bookmarksTourStartYString = prefs.getString("bookmarksTourStartY", null);
			String bookmarksFullTourString = prefs.getString("bookmarksFullTour", null);
			JSONArray bookmarksTourIDJSON = null;
			JSONArray bookmarksTourNameJSON = null;
			JSONArray bookmarksTourGuideNameJSON = null;
			JSONArray bookmarksGuideIDJSON = null;
			JSONArray bookmarksTourStartXJSON = null;
			JSONArray bookmarksTourStartYJSON = null;
			JSONArray bookmarksFullTourJSON = null;

			//heruasfinden der abgespeicherten arrayliste mit den bookmarks
			if(bookmarksTourIDString!=null && bookmarksTourIDString.length() > 2) {	//true --> laden der bookmarks

				try {
					bookmarksTourIDJSON = new JSONArray(bookmarksTourIDString);
					bookmarksTourNameJSON = new JSONArray(bookmarksTourNameString);
					bookmarksTourGuideNameJSON = new JSONArray(bookmarksGuideNameString);
					bookmarksGuideIDJSON = new JSONArray(bookmarksGuideIDString);
					bookmarksTourStartXJSON = new JSONArray(bookmarksTourStartXString);
					bookmarksTourStartYJSON = new JSONArray(bookmarksTourStartYString);
					// The full-tour key is optional; when absent, bookmarksFullTour gets no
					// entries in this branch.
					if(bookmarksFullTourString != null){
						bookmarksFullTourJSON = new JSONArray(bookmarksFullTourString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// Copies index c from every array; if one array is shorter, getString throws
					// and the copy stops with the earlier entries kept.
					for(int c=0; c< bookmarksTourIDJSON.length();c++){
						bookmarksTourID.add(bookmarksTourIDJSON.getString(c));
						bookmarksTourName.add(bookmarksTourNameJSON.getString(c));
						bookmarksGuideName.add(bookmarksTourGuideNameJSON.getString(c));
						bookmarksGuideID.add(bookmarksGuideIDJSON.getString(c));
						bookmarksTourStartX.add(bookmarksTourStartXJSON.getString(c));
						bookmarksTourStartY.add(bookmarksTourStartYJSON.getString(c));
						if(bookmarksFullTourString != null){
							bookmarksFullTour.add(bookmarksFullTourJSON.getString(c));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}//of: if(bookmarksTourString!=null)
			else {	//if there are no bookmarked tours

				//remove all
				SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(cxt).edit();
				spe.putString("bookmarksTourID", null);
				spe.putString("bookmarksTourName", null);
				spe.putString("bookmarksGuideName", null);
				spe.putString("bookmarksGuideID", null);
				spe.putString("bookmarksTourStartX", null);
				spe.putString("bookmarksTourStartY", null);
				spe.putString("bookmarksFullTour", null);
				spe.commit();

				bookmarksTourID.add("0");
				bookmarksTourName.add("Keine Tour gemerkt");
				bookmarksGuideName.add("");
				bookmarksGuideID.add("-1");
				bookmarksTourStartX.add("0");
				bookmarksTourStartY.add("0");
				bookmarksFullTour.add("false");
			}

			//Fix bug with mising guide ID's
			if(	bookmarksTourName.size() > 0){
				if(bookmarksTourName.get(0).equals("Keine Tour gemerkt")){

					if(bookmarksTourName.size() > bookmarksGuideID.size()){
						bookmarksGuideID.add(0, "-1");
						bookmarksTourStartX.add(0, "0");
						bookmarksTourStartY.add(0, "0");
						bookmarksFullTour.add(0, "false");
					}

					if(bookmarksTourName.size() > 1){	//fix this bug if list is too long
						bookmarksTourID.remove(0);
						bookmarksTourName.remove(0);
						bookmarksGuideName.remove(0);
						bookmarksGuideID.remove(0);
						bookmarksTourStartX.remove(0);
						bookmarksTourStartY.remove(0);
						bookmarksFullTour.remove(0);
					}
				}
			}



			//Holt die RestString aus der HTTP Abfrage
			String resultString = RestClientGet.getAuth(cxt, url);
			JSONArray result;
			//Try to convert responseobject into a JSON Array
			try {
				result = new JSONArray(resultString);

				//Holt aus jedem Bookmark die ID aus
				JSONObject json_data;
				for (int i = 0; i < result.length(); i++) {
					try {
						json_data = result.getJSONObject(i);

						//Bookmark-ID abspeichern
						if (json_data.has("id"))
							bookmarksIDs.add(json_data.getString("id"));

					} catch (Exception e) {
					}
				}

			}catch(Exception e){
			}

			//load all recorded tours
			recordedToursList = RecordingHelper.loadRecordedToursList(Bookmark_Activity.this);
			if(recordedToursList == null){
				recordedToursList = new ArrayList<ArrayList<String>>();
			}

			// The data reaches the UI through the fields, not through the result.
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The adapter is attached only after the lists are filled, so the first layout sees
			// the full data.
			bookmarkList.setAdapter(listAdapter);
			bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {

					// With R recorded tours, rows 0 to R-1 are recorded and row R+k is bookmark k.
					// For example, with R = 2, row 3 opens bookmark 1, and row 2 opens bookmark 0
					// unless that is the placeholder.
					if(position - (recordedToursList.size() - 1) > 0)
					{
						if(position > recordedToursList.size() - 1){
							if(!bookmarksTourName.get(0).equals("Keine Tour gemerkt") ||
									position - recordedToursList.size() != 0){
								// The guide ID goes into the route query, and the bookmark index
								// is passed as text so getTour can read that bookmark's full-tour
								// flag.
								selectedTourID = bookmarksTourID.get(position - recordedToursList.size());
								guideName = bookmarksGuideName.get(position - recordedToursList.size());
								guideID = bookmarksGuideID.get(position - recordedToursList.size());

								//Tourdaten laden
								new getTour().execute("http://www.service.example/service/v005/routes/?routeCollectionId="+guideID+"&srid=4326", String.valueOf(position - recordedToursList.size()));
							}
						}
						else{
							if(recordedToursList.size() > 0){
								// Extras come from the recorded tour's name, ID and completion
								// entries; a missing inner entry throws and is ignored, so nothing
								// opens.
								Intent recordingView = new Intent(getBaseContext(), RecordingMap_Activity.class);
								try {
									recordingView.putExtra("recordedTourName", recordedToursList.get(position).get(0));
									recordingView.putExtra("recordedTourID", recordedToursList.get(position).get(1));
									recordingView.putExtra("recordedTourComplete", recordedToursList.get(position).get(2));
									startActivity(recordingView);
								} catch (Exception e) {
								}
							}
						}

					}
					else{
						// Rows below R open the recording map; the size check covers an empty
						// recorded list.
						if(recordedToursList.size() > 0){
							Intent recordingView = new Intent(getBaseContext(), RecordingMap_Activity.class);
							try {
								recordingView.putExtra("recordedTourName", recordedToursList.get(position).get(0));
								recordingView.putExtra("recordedTourID", recordedToursList.get(position).get(1));
								recordingView.putExtra("recordedTourComplete", recordedToursList.get(position).get(2));
								startActivity(recordingView);
							} catch (Exception e) {
							}
						}
					}

				};
			});

			progressDialog.dismiss();
		};
	}


	/**
	 * Daten einer ausgewählten Tour anfragen
	 *
	 *
	 */
	private class getTour extends AsyncTask<String, Integer, JSONArray> {
		/**
		 * position is the bookmark index parsed from the second argument; positionGlobal is the
		 * matching route's index in the fetched guide.
		 */
		int position = 0;
		int positionGlobal = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... sUrl) {
			String url = sUrl[0];
			position = Integer.parseInt(sUrl[1]);
			//Holt die Touren aus der HTTP Abfrage
			JSONArray result = RestClientGet.getJSON(url, cxt);
			// All arrays are sized to the number of routes returned for the guide.
			tours = new String[result.length()][]; //Array wird auf die Anzahl der Touren im Guid dimensioniert
			geoCoords_x = new double[result.length()];
			geoCoords_y = new double[result.length()];
			geoCoords_z = new double[result.length()];
			tourNames = new String[result.length()];
			distance = new double[result.length()];
			duration = new int[result.length()];
			altUp = new double[result.length()];
			tourIDs = new int[result.length()];
			JSONArray tags_JSON = new JSONArray();
			JSONObject jsonTemp = new JSONObject();
			// Location.distanceBetween writes the distance in meters to [0] and the bearings to
			// [1] and [2].
			float[] geoDistanceTemp = new float[3]; //distance, bearing1, bearing2, rest wird nicht benötigt
			JSONObject json_data;
			for (int i = 0; i < result.length(); i++) {
				try {
					json_data = result.getJSONObject(i);
					// Slots: 0 name, 1 id, 2–4 start x/y/z, 5 meters from the user, 6 distance, 7
					// duration, 8 altUp, 9 difficulty 0/1/2, 10 status, 11 tag characters. A
					// missing key leaves its slot null.
					tours[i] = new String[12];
					//Tourname --> tours[i][0]
					if (json_data.has("name"))
						tours[i][0] = json_data.getString("name");
					//TourID --> tours[i][1]
					if (json_data.has("id"))
						tours[i][1] = json_data.getString("id");
					//X von Startpoint --> tours[i][2]
					if (json_data.has("startpoint"))
						jsonTemp = json_data.getJSONObject("startpoint");
					else
						jsonTemp = new JSONObject();
					if (jsonTemp.has("x"))
						tours[i][2] = jsonTemp.getString("x");
					//Y von Startpoint --> tours[i][3]
					if (jsonTemp.has("y"))
						tours[i][3] = jsonTemp.getString("y");
					//Z von Startpoint --> tours[i][4]
					if (jsonTemp.has("z"))
						tours[i][4] = jsonTemp.getString("z");

					//Distance --> tours[i][5]
					//Berechnen der Distanz von den globalen Koordinaten und den Tour Koordinaten
					if(tours[i][2] != null && Double.valueOf(tours[i][2])>0) {
						// y is passed as latitude and x as longitude, so slot 5 is the distance
						// from (userLat, userLng) to the start. It is computed only when x parses
						// to a value above zero.
						Location.distanceBetween(Double.valueOf(tours[i][3]), Double.valueOf(tours[i][2]), userLat, userLng, geoDistanceTemp);
						tours[i][5]= String.valueOf(geoDistanceTemp[0]);
					}
					//Distance --> tours[i][6]
					if (json_data.has("distance"))
						tours[i][6] = json_data.getString("distance");
					//Duration --> tours[i][7]
					if (json_data.has("duration")){
						tours[i][7] = json_data.getString("duration");
					}
					//Altitude Difference --> tours[i][8]
					if (json_data.has("altUp"))
						tours[i][8] = json_data.getString("altUp");
					//Status --> tours[i][10]
					if (json_data.has("status"))
						tours[i][10] = json_data.getString("status");
					//Add Tags as a string nxt to the Tour Details --> tours[i][11]
					tours[i][11]="";
					if (json_data.has("tags")) tags_JSON = json_data.getJSONArray("tags");
					else tags_JSON = null;
					if(tags_JSON != null)
						for (int c=0; c<tags_JSON.length(); c++) {
							// Only the segment after the first "/" is tested; e.g. a tag
							// "x/schwierigkeit_rot" sets slot 9 to "1", and a later difficulty tag
							// overwrites an earlier one.
							String[] splitted = String.valueOf(tags_JSON.get(c)).split("/");
							//Schwierigkeit --> tours[i][9]
							if (splitted[1].contains("schwierigkeit_blau"))
								tours[i][9] = "0";
							else if (splitted[1].contains("schwierigkeit_rot"))
								tours[i][9] = "1";
							else if (splitted[1].contains("schwierigkeit_schwarz"))
								tours[i][9] = "2";
							// Each matching tag appends one character built from a hexadecimal
							// code, so a route with several such tags gets several characters in
							// slot 11.
							if (splitted[1].contains("einkehr")){
								char chr = (char) Integer.parseInt("f043",16);
								String s = String.valueOf(chr);
								tours[i][11] += s;
							}
							if (splitted[1].contains("publictransport")){
								char chr = (char) Integer.parseInt("f038",16);
								String s = String.valueOf(chr);
								tours[i][11] += s;
							}
							if (splitted[1].contains("kinderfreundlich")){
								char chr = (char) Integer.parseInt("f037",16);
								String s = String.valueOf(chr);
								tours[i][11] += s;
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			//Tourübersicht öffnen
			Intent tourOverview = new Intent(getBaseContext(), TourOverview_Activity.class);
			// The last route whose id equals selectedTourID wins; if none matches, positionGlobal
			// stays 0 and the first route opens.
			for(int i=0; i<tours.length; i++)	//find the tour with the right ID
				if(String.valueOf(tours[i][1]).equals(selectedTourID))
					positionGlobal = i;

			tourOverview.putExtra("guideName",guideName);
			tourOverview.putExtra("guideID",guideID);
			tourOverview.putExtra("tour",tours[positionGlobal]);
			tourOverview.putExtra("tourID",tours[positionGlobal][1]);
			tourOverview.putExtra("tourName",tours[positionGlobal][0]);
			// parseDouble needs the chosen route to have start x and y; a null slot throws here.
			tourOverview.putExtra("tourStartX",Double.parseDouble(tours[positionGlobal][2]));
			tourOverview.putExtra("tourStartY",Double.parseDouble(tours[positionGlobal][3]));
			// The full-tour flag is read by bookmark index, not route index, from the list
			// restored in getRestful.
			tourOverview.putExtra("fullTourInfo",Boolean.parseBoolean(bookmarksFullTour.get(position)));

			startActivity(tourOverview);
		};
	}


	/**
	 * The custom adapter
	 */
	public class CustomAdapter extends BaseAdapter {

		public CustomAdapter(ArrayList<String> tourName, Context cxt){	}

		/**
		 * The placeholder counts as one row, so an empty account still shows one bookmark row;
		 * when both lists are empty the sum is 0 as well.
		 */
		public int getCount() {
			if(bookmarksTourID.size() == 0 && recordedToursList.size() == 0)
				return 0;
			else
				return (bookmarksTourID.size() + recordedToursList.size());
		}

		public Object getItem(int position) {
			// Returns the recorded tour's inner list for rows below R and the bookmark's tour ID
			// string otherwise.
			if(position <= recordedToursList.size()-1)
				return recordedToursList.get(position);
			else
				return bookmarksTourID.get(position - recordedToursList.size());
		}

		public long getItemId(int position) {
			return position; }

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			//Previous View recycling :
			if(v == null){
				// A new row is inflated only when no recycled view is given; recycled rows keep
				// their old state, so each visibility below is set again.
				LayoutInflater vi = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_bookmarks, null);
			}
			//get all components
			TextView bookmarkName = (TextView) v.findViewById(R.id.bookmark_list_name);
			TextView bookmarkDetails = (TextView) v.findViewById(R.id.bookmark_list_details);
			TextView bookmarkHeader = (TextView) v.findViewById(R.id.tv_bookmark_header);
			ImageView btnRemove =(ImageView) v.findViewById(R.id.btn_bookmark_remove);
			ImageView btnNext =(ImageView) v.findViewById(R.id.bookmark_list_next);
			//show remove button only in edit mode
			if(editBookmark)
				btnRemove.setVisibility(View.VISIBLE);
			else{
				btnRemove.setVisibility(View.GONE);
				bookmarkList.setEnabled(true);
			}

			// Negative for recorded rows; only bookmark row 0 is checked, and the remove button is
			// hidden when it is the placeholder with ID "0".
			int bookmarkPosition = position - recordedToursList.size();
			//position der liste ein bookmark?
			if(bookmarkPosition == 0){	//check if list is empty?!
				if(bookmarksTourID.get(bookmarkPosition).equals("0")){
					btnRemove.setVisibility(View.GONE);
				}
			}

			//Button Clickevent implementieren
			if(bookmarksTourName.size() > 0 && (!bookmarksTourName.get(0).equals("Keine Tour gemerkt") || recordedToursList.size() > 0))
				btnRemove.setOnClickListener(new View.OnClickListener() {

					// The listener is attached only when there is a real bookmark or at least one
					// recorded tour; it captures this row's position at bind time.
					@Override
					public void onClick(View v) {
						//remove a bookmarked tour
						if(position > recordedToursList.size()-1){

							// The same index is removed from all seven lists so they stay
							// parallel.
							int bookmarkPosition = position - recordedToursList.size();
							//remove from list
							bookmarksTourID.remove(bookmarkPosition);
							bookmarksTourName.remove(bookmarkPosition);
							bookmarksGuideName.remove(bookmarkPosition);
							bookmarksGuideID.remove(bookmarkPosition);
							bookmarksTourStartX.remove(bookmarkPosition);
							bookmarksTourStartY.remove(bookmarkPosition);
							bookmarksFullTour.remove(bookmarkPosition);
							listAdapter.notifyDataSetChanged();
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
							SharedPreferences.Editor spe = prefs.edit();
							// Removing the last bookmark restores the placeholder, so later reads
							// of index 0 stay valid.
							if(bookmarksTourName.size() < 1){
								bookmarksTourID.add("0");
								bookmarksTourName.add("Keine Tour gemerkt");
								bookmarksGuideName.add("");
								bookmarksGuideID.add("-1");
								bookmarksTourStartX.add("0");
								bookmarksTourStartY.add("0");
								bookmarksFullTour.add("false");
							}
							//Set all bookmark arrays in Shared prefs
							if(bookmarksTourID != null){
								try {
									// Writes each list back as a JSON array string, the same
									// format getRestful parses on the next load.
									spe.putString("bookmarksTourID", (new JSONArray(bookmarksTourID)).toString());
									spe.putString("bookmarksTourName", (new JSONArray(bookmarksTourName)).toString());
									spe.putString("bookmarksGuideName", (new JSONArray(bookmarksGuideName)).toString());
									spe.putString("bookmarksGuideID", (new JSONArray(bookmarksGuideID)).toString());
									spe.putString("bookmarksTourStartX", (new JSONArray(bookmarksTourStartX)).toString());
									JSONArray jsArray = new JSONArray(bookmarksTourStartY);
									spe.putString("bookmarksTourStartY", jsArray.toString());
									// jsArray is reused; the full-tour list replaces the start-Y
									// array before the full-tour key is written.
									if(bookmarksFullTour != null)
										jsArray = new JSONArray(bookmarksFullTour);
									spe.putString("bookmarksFullTour", jsArray.toString());
									// remove returns the server id at the same index, which is
									// appended to the delete URL and drops that id so bookmarksIDs
									// stays aligned. Any exception in this block skips the rest
									// silently, but the commit below still runs.
									new deleteBookmark().execute("http://www.service.example/service/v005/bookmarks/list/"+bookmarksIDs.remove(bookmarkPosition), String.valueOf(bookmarkPosition));

								} catch (Exception e) {
								}
							}
							else{
								spe.putString("bookmarksTourID", null);
								spe.putString("bookmarksTourName", null);
								spe.putString("bookmarksGuideName", null);
								spe.putString("bookmarksGuideID", null);
								spe.putString("bookmarksTourStartX", null);
								spe.putString("bookmarksTourStartY", null);
								spe.putString("bookmarksFullTour", null);
							}
							// commit writes synchronously, so the next getRestful load reads the
							// new values.
							spe.commit();
							bookmarkList.setAdapter(listAdapter); //Update Listview
						}
						//remove a recorded tour
						else{
							// The server delete uses the tour ID at index 1, the local removal
							// uses the name at index 0, and then the row leaves the list.
							new deleteTour().execute("http://www.service.example/service/v005/tours/"+recordedToursList.get(position).get(1));
							RecordingHelper.removeRecordedToursList(recordedToursList.get(position).get(0), cxt);
							recordedToursList.remove(position);
							bookmarkList.setAdapter(listAdapter); //Update Listview
						}
					}
				});

			try{
				//Recorded Bookmarks
				if(position <= recordedToursList.size()-1)
				{
					// The section header shows only on the first row of each section and must be
					// hidden in the other branch because rows are recycled.
					if(position == 0){
						bookmarkHeader.setText("Aufgezeichnete Touren");
						bookmarkHeader.setVisibility(View.VISIBLE);
					}
					else bookmarkHeader.setVisibility(View.GONE);

					Object tempObj = recordedToursList.get(position).get(0);
					String tempString = tempObj.toString();
					// A name such as "Walk_Morning" shows "Walk" as the title and "Morning" as the
					// details; without "_" the details stay empty.
					String[] temp = tempString.split("_");
					String tourName = (tempString.split("_"))[0];
					String tourDescr = "";
					if(temp.length>1)
						tourDescr = (tempString.split("_"))[1];

					bookmarkName.setText(tourName);
					bookmarkDetails.setText(tourDescr);

				}
				//Downloaded Bookmarks
				else
				{
					// Row R is the first bookmark row, so it carries the bookmarks header.
					if(position == recordedToursList.size()){
						bookmarkHeader.setText("Gemerkte Touren");
						bookmarkHeader.setVisibility(View.VISIBLE);
					}
					else bookmarkHeader.setVisibility(View.GONE);
					//Textumwandlung Tourname
					bookmarkName.setText(bookmarksTourName.get(position - recordedToursList.size()));
					//Textumwandlung Guidname
					bookmarkDetails.setText(bookmarksGuideName.get(position - recordedToursList.size()));
					// While the placeholder is the only bookmark, the bookmark row is made
					// non-clickable and its details are cleared.
					if(bookmarksTourName.get(0).equals("Keine Tour gemerkt")) {
						v.setClickable(false);
						bookmarkDetails.setText("");
					}
				}
				//nothing to edit or open if there are no tours at all
				if(bookmarksTourName.get(0).equals("Keine Tour gemerkt") && recordedToursList.size()<1){
					btn_edit.setVisibility(View.GONE);
					btnNext.setVisibility(View.GONE);
				}

			}
			catch (Exception e){
			}

			return v;
		}

	}

	/**
	 * Class to delete recorded Tour content
	 *
	 */
	private class deleteTour extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... sUrl) {
			// Sends the delete for a recorded tour; the local removal already happened in the
			// click handler.
			String url = sUrl[0];
			//Sendet die Löschanfrage
			RestClientGet.deleteAuth(cxt, url);

			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Resetting the adapter redraws the list after the request returns.
			bookmarkList.setAdapter(listAdapter);

		};
	}

	/**
	 * Class to delete a bookmark
	 *
	 */
	private class deleteBookmark extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... sUrl) {
			// Sends the delete for a server bookmark whose id was taken from bookmarksIDs by the
			// click handler.
			String url = sUrl[0];
			//Sendet die Löschanfrage
			RestClientGet.deleteAuth(cxt, url);

			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Resetting the adapter redraws the list after the request returns.
			bookmarkList.setAdapter(listAdapter);

		};
	}


	/**
	 * Checks the upload queue and reloads the recorded tours
	 *
	 */
	private class manageUploads extends AsyncTask<String, Integer, String> {
		String user = null;

		@Override
		protected String doInBackground(String... sUrl) {
			// Any error from the queue check is ignored so the reload in onPostExecute still runs.
			try{
				//Try to check for old (and new) uploads that have failed
				UploadTourHelper.checkUploadQueue(cxt);
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reloads on the UI thread after the queue check, so tours whose upload state changed
			// appear; null becomes an empty list for the adapter's size checks.
			recordedToursList = RecordingHelper.loadRecordedToursList(Bookmark_Activity.this);
			if(recordedToursList == null){
				recordedToursList = new ArrayList<ArrayList<String>>();
			}
			// Row count depends on recordedToursList.size(), so the list must be told to redraw
			// after the swap.
			listAdapter.notifyDataSetChanged();
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
