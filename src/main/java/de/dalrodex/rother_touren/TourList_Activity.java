/*
 * Loads one guide's tours from a REST service in the background and shows them as a sortable list.
 * Each JSON route becomes a 13-column string row in the static tours table, including its
 * straight-line distance from the user's position. onCreate reads the intent extras and the GPS
 * position, then starts getRestful. doInBackground fills tours and tourNames. onPostExecute wires
 * row clicks and three sort toggles, sorts once by distance and installs a CustomAdapter. The
 * adapter reads rows by list position, so every sort is followed by a fresh adapter. Click
 * handlers pass row columns on to the tour, map and overview activities.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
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
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourList_Activity extends Activity {

	/**
	 * Read from the intent. When true, every row shows its map link. A row click on a PUBLIC tour
	 * also sets it true, and onResume resets it from the intent.
	 */
	private boolean fullTourInfo;
	private String guideName;
	public String guideID;

	private int[] duration;
	/**
	 * Filled with tour names in doInBackground; its length is the adapter's row count, which
	 * matches tours because both are sized from the same JSON array.
	 */
	private String[] tourNames;
	/**
	 * Static, so the table survives across instances. Columns are: 0 name, 1 id, 2 x, 3 y, 4 z, 5
	 * user distance in metres, 6 tour distance, 7 duration in seconds, 8 ascent, 9 difficulty
	 * code, 10 status, 11 symbol string, 12 avalanche level.
	 */
	static String[][] tours;

	private double[] geoCoords_x;
	private double[] geoCoords_y;
	private double[] geoCoords_z;
	private double[] distance;
	private double[] altUp;
	private int[] tourIDs;
	ProgressDialog progressDialog;

	/**
	 * Stays 0 when GPS gives no location, so column 5 is then measured from latitude 0, longitude
	 * 0.
	 */
	public double userLat;
	public double userLng;

	AsyncTask getrestfulTask;

	public Context cxt;
	/**
	 * Column of the previous sort, used as the tie-break key for the next one; it starts at the
	 * difficulty column.
	 */
	private int lastSort = 9;
	
	String numberTours;
	String author;
	String storeID;
	String price;
	String currency;

	View v = null;
	ListView tourList = null;

	ArrayList<String[]> tourStringList = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_list);

		cxt = this;

		Button btnBack = (Button) findViewById(R.id.btn_back_TourList);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Drops the list reference before finishing so the views can be collected.
				tourList = null;
				System.gc();
				finish();   
			}
		});

		Button btnMap = (Button) findViewById(R.id.btn_showMapTours);
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mapToursOverview = new Intent(getBaseContext(), MapToursOverview_Activity.class);

				Bundle mBundle = new Bundle();  
				// Sends the whole table as it is at tap time; before the first load in the process
				// completes, tours is still null.
				mBundle.putSerializable("tours", tours);
				mapToursOverview.putExtra("fullTourInfo", fullTourInfo);
				mapToursOverview.putExtras(mBundle);
				mapToursOverview.putExtra("guideName", guideName);
				mapToursOverview.putExtra("guideID", guideID);
				mapToursOverview.putExtra("numberTours", numberTours);
				mapToursOverview.putExtra("author",author);
				mapToursOverview.putExtra("storeID",storeID);
				mapToursOverview.putExtra("price",price);
				mapToursOverview.putExtra("currency",currency);
				System.gc();
				startActivity(mapToursOverview);  
			}
		});

		// Read once here, so the distances reflect the position when the activity is created.
		GPSService gps = new GPSService(this);
		if(gps.canGetLocation()) { 

			userLat = gps.getLatitude();
			userLng = gps.getLongitude();
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			guideID = extras.getString("guideID");
			guideName = extras.getString("guideName");
			fullTourInfo = extras.getBoolean("fullTourInfo"); 
			numberTours = extras.getString("numberTours");
			author = extras.getString("author");
			storeID = extras.getString("storeID");
			price = extras.getString("price");
			currency = extras.getString("currency");

			// The fetch only starts when a guide id arrives; otherwise the list stays empty and no
			// progress dialog is shown.
			if(guideID != null) {
				getrestfulTask = new getRestful().execute("http://www.tourguide.example/service/v005/routes/?routeCollectionId=" + guideID + "&srid=4326");
			}
		}
	}

	/**
	 * The inList argument is not read; the static tours array is sorted in place, and the same
	 * reference is returned. Null cells in the sort column are overwritten with "0" as a side
	 * effect, so a tour without a difficulty sorts with code 0.
	 */
	public static String[][] sortList(String[][] inList, final int sortPosition, final int secondary) {  
		// sorts the static tour table in place
		String[][] sortedTours = tours;

		Arrays.sort(sortedTours, new Comparator<String[]>() {  	
			@Override
			public int compare(String[] entry1, String[] entry2) {
				// Columns 5 (user distance) and 7 (duration) hold numbers and are compared
				// numerically; all other columns use string order.
				if(sortPosition == 7 || sortPosition == 5) {
					// Sort by duration or distance

					// check NullPointerException
					if(entry1[sortPosition] == null)
						entry1[sortPosition] = "0";
					String comp1 = entry1[sortPosition];
					if(entry2[sortPosition] == null)
						entry2[sortPosition] = "0";
					String comp2 = entry2[sortPosition];
					int stringResult = 0;

					// Values are truncated to whole numbers first, so 1234.7 and 1234.2 compare
					// equal and fall through to the secondary column.
					Integer comp1i = (int) Double.parseDouble(entry1[sortPosition]);
					Integer comp2i = (int) Double.parseDouble(entry2[sortPosition]);
					stringResult = comp1i.compareTo(comp2i);


					// If comparison returns 0, then both values are the same; use secondary comparison instead
					if(stringResult == 0) {
						// check if secondary value is NULL; otherwise a NullPointerException will be thrown!
						if(entry1[secondary] != null && entry2[secondary] != null)
							stringResult = (secondary == 5 || secondary == 7) ? Double.compare(Double.parseDouble(entry1[secondary]), Double.parseDouble(entry2[secondary])) : entry1[secondary].compareTo(entry2[secondary]); 
					}
					// The tie-break compares numeric columns by value and others as text. It is
					// skipped when either cell is null, leaving the pair equal.
					return stringResult;   
				}

				else {
					// sort by difficulty or any other text column

					// check NullPointerException
					if(entry1[sortPosition] == null)
						entry1[sortPosition] = "0";
					String comp1 = entry1[sortPosition];
					if(entry2[sortPosition] == null)
						entry2[sortPosition] = "0";
					String comp2 = entry2[sortPosition];
					// Difficulty codes are the single digits 0 to 2, so string order matches their
					// numeric order.
					int stringResult = comp1.compareTo(comp2);	

					// If comparison returns 0, then both values are the same; use secondary comparison instead
					if(stringResult == 0) {
						// check if secondary value is NULL; otherwise a NullPointerException will be thrown!
						if(entry1[secondary] != null && entry2[secondary] != null)
							stringResult = (secondary == 5 || secondary == 7) ? Double.compare(Double.parseDouble(entry1[secondary]), Double.parseDouble(entry2[secondary])) : entry1[secondary].compareTo(entry2[secondary]); 
					}
					return stringResult;    
				}
			} 
		} 
				);  
		return sortedTours;
	}  

	public void onDestroy() {
		super.onDestroy();
		v = null;
		tourList = null;
		System.gc();
	}

	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Rereads three extras on every resume, so a fullTourInfo value set by a row click reverts to
	 * the intent value when the user comes back.
	 */
	protected void onResume(){
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			guideID = extras.getString("guideID");
			guideName = extras.getString("guideName");
			fullTourInfo = extras.getBoolean("fullTourInfo"); 
		}
	}  

	/********* Menu *********/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{ 
		case R.id.menu_guides: 
			Intent guides = new Intent(cxt, Guides_Activity.class); 
			startActivity(guides);
			break;

		case R.id.menu_karte:
			Intent map = new Intent(cxt, Main_Map_Activity.class);
			startActivity(map);
			break;

		case R.id.menu_meinrother:
			Intent myrother = new Intent(cxt, MyRother_Activity.class);
			startActivity(myrother);
			break; 

		case R.id.menu_exit: 
			// Set Flag to close everything!
			Intent intent = new Intent(this,Main_Activity.class);
			// Clears activities above Main_Activity in the task and passes the "Exit me" flag;
			// finish then closes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me",true);
			startActivity(intent);
			finish();
			break; 

		default:
			break;
		}
		// Returns false even for the handled items.
		return false;
	}

	// Custom ListAdapter 
	private class ViewHolder {	
		/**
		 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
		 */
		TextView tourDistance;
		TextView tourName;
		TextView tourDetails;
		ImageView imgDifficulty; 
		ImageView tourGoToMap;
		TextView tourPreviewIndicator;
		TextView tourSymbols;
		ImageView avalanche;
	}

	/**
	 * The constructor ignores its arguments. Counts come from the outer tourNames and data from
	 * the outer tours, so a new adapter always shows the table's current order.
	 */
	public class CustomAdapter extends BaseAdapter{

		public CustomAdapter(String[] tourNames, Context cxt) {
		}

		public int getCount() {
			return tourNames.length;
		}

		public Object getItem(int position) {
			return tours[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a new row when nothing is recycled, or when the recycled view carries some
			// other tag.
			if ((convertView == null) || !(convertView.getTag() instanceof ViewHolder)) {
				LayoutInflater mInflater = LayoutInflater.from(cxt); 
				convertView = mInflater.inflate(R.layout.list_tours, null);
				holder=new ViewHolder();

				holder.tourDistance =(TextView) convertView.findViewById(R.id.tour_list_distance);
				holder.tourName =(TextView) convertView.findViewById(R.id.tour_list_name);
				holder.tourDetails =(TextView) convertView.findViewById(R.id.tour_list_details);	
				holder.imgDifficulty=(ImageView) convertView.findViewById(R.id.img_DifficultyList);
				holder.tourGoToMap=(ImageView) convertView.findViewById(R.id.iv_tourlistToMap);
				holder.tourPreviewIndicator=(TextView) convertView.findViewById(R.id.tv_tourlist_preview);
				holder.tourSymbols=(TextView) convertView.findViewById(R.id.tv_tour_list_symbols);
				holder.avalanche=(ImageView) convertView.findViewById(R.id.img_tour_list_avalanche);

				convertView.setTag(holder);


			}else {
				holder = (ViewHolder) convertView.getTag();
			}


			// Distances under 1000 m are shown in metres, otherwise in kilometres with at most one
			// decimal; 12345 m becomes 12.3 km (the separator depends on the locale).
			DecimalFormat df1 = new DecimalFormat("###,###.#");
			String tempDistance = df1.format(Double.parseDouble(tours[position][5]) / 1000);
			if(Double.parseDouble(tours[position][5]) < 1000) 
				holder.tourDistance.setText("Entfernung " + df1.format(Double.parseDouble(tours[position][5])) + " m");
			else holder.tourDistance.setText("Entfernung " +tempDistance + " km");

			holder.tourName.setText(String.valueOf(tours[position][0]));

			// Format Detail text
			if(tours[position][7] == null)
				tours[position][7] = "0";
			String durationTemp = tours[position][7];   
			SimpleDateFormat sf = new SimpleDateFormat("HH.mm");
			try {
				sf.parse(durationTemp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Column 7 is whole seconds: 9000 gives hr 2, rem 1800 and mn 30, shown as 2:30 with
			// the minutes padded to two digits.
			int hr = Integer.parseInt(tours[position][7]) / 3600;
			int rem = Integer.parseInt(tours[position][7]) % 3600;
			int mn = rem / 60;
			String mnStr = (mn < 10 ? "0" : "") + mn;

			char chr = '\u21c5';
			String s = String.valueOf(chr);
			DecimalFormat df2 = new DecimalFormat("###,###");
			// Ascent is truncated, then rounded to the nearest 10: 1234.6 gives 1234, then 123.4,
			// then 123, then 1230.
			String heightTmpString = df2.format((int) (Math.round((int) Double.parseDouble(tours[position][8]) / 10.0) * 10L));
			// Grouping dots are parked as ':' so the following swaps treat them apart from decimal
			// points.
			heightTmpString = heightTmpString.replace(".", ":");
			String detailTemp = String.valueOf(hr + ":" + mnStr) + "h " + s + " " + heightTmpString + "hm " + df1.format(Double.parseDouble(tours[position][6]) / 1000) + "km";
			// In a German default locale "2:30h ⇅ 1:230hm 12,3km" becomes "2.30h ⇅ 1.230hm
			// 12,3km": decimal dots turn into commas, then every ':' turns into a dot.
			detailTemp = detailTemp.replace(".", ",");
			detailTemp = detailTemp.replace(":", ".");
			SpannableString spanText = new SpannableString(detailTemp);
			// Shrinks characters 6 and 7 to 75%; with a one-digit hour these are the arrow and the
			// space after it, and longer durations shift the range.
			spanText.setSpan(new RelativeSizeSpan(0.75f), 6, 8, 0);
			holder.tourDetails.setText(spanText);

			// Set Difficulty Indicator
			if(tours[position][9] == "0")
				holder.imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_easy));
			else if(tours[position][9] == "1")
				holder.imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_medium));
			else if(tours[position][9] == "2")
				holder.imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_difficult));
			else
				holder.imgDifficulty.setImageDrawable(null);

			// Non-public tours hide the map link and preview label unless the guide is fully
			// unlocked.
			if(!tours[position][10].contentEquals("PUBLIC") && !fullTourInfo) {
				// Private tours are not accessible yet
				holder.tourGoToMap.setVisibility(ImageView.INVISIBLE);
				holder.tourPreviewIndicator.setVisibility(TextView.INVISIBLE);
			}
			else {
				holder.tourGoToMap.setVisibility(ImageView.VISIBLE);
				holder.tourPreviewIndicator.setVisibility(TextView.VISIBLE);
				// The listener is set again on every bind so it captures this row's position
				// rather than a recycled row's.
				if(fullTourInfo) 	holder.tourPreviewIndicator.setText("freigeschaltet");
				// Set OnClick Listener: Go to Map View for each tour
				holder.tourGoToMap.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent tourMap = new Intent(getBaseContext(), TourMap_Activity.class); 
						tourMap.putExtra("tourID", tours[position][1]);
						tourMap.putExtra("tourName", tours[position][0]);
						tourMap.putExtra("tourStartX", Double.parseDouble(tours[position][2]));
						tourMap.putExtra("tourStartY", Double.parseDouble(tours[position][3])); 
						tourMap.putExtra("length", Double.parseDouble(tours[position][5])); 

						DecimalFormat df1 = new DecimalFormat("###,###.#");
						// Formats the tour length the same way as the detail line, without the
						// comma swap.
						tourMap.putExtra("distance", df1.format(Double.parseDouble(tours[position][6]) / 1000) + "km");

						// The same seconds-to-h:mm arithmetic as the detail line, e.g. 5400
						// becomes 1:30.
						int hr = Integer.parseInt(tours[position][7]) / 3600;
						int rem = Integer.parseInt(tours[position][7]) % 3600;
						int mn = rem / 60;
						String mnStr = (mn < 10 ? "0" : "") + mn;

						String tourDuration = String.valueOf(hr + ":" + mnStr) + "h ";
						tourMap.putExtra("tourDuration", tourDuration);
						System.gc();
						startActivity(tourMap);
					}

				});
			}

			// Set font for tour symbols
			Typeface font = Typeface.createFromAsset(cxt.getAssets(), "diagramm.ttf");
			holder.tourSymbols.setTypeface(font);
			holder.tourSymbols.setTextSize(16f);
			holder.tourSymbols.setTextColor(0xff999999);
			holder.tourSymbols.setText(tours[position][11]);

			// Check avalanche
			if(tours[position][12] != null) {
				holder.avalanche.setVisibility(ImageView.VISIBLE);
				// Three known avalanche levels choose an icon; any other or missing value hides
				// the icon.
				if(tours[position][12].equals("kaum"))
					holder.avalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_gruen));
				else if(tours[position][12].equals("mitunter")) 
					holder.avalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_orange_frei_sr));
				else if(tours[position][12].equals("h\u00e4ufig")) 
					holder.avalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_rot_hand));
				else
					holder.avalanche.setVisibility(ImageView.GONE);
			}
			else
				holder.avalanche.setVisibility(ImageView.GONE);


			return convertView;
		} 

	}

	// Query RESTful Service
	private class getRestful extends AsyncTask<String, Integer, JSONArray> {
		
		/**
		 * Shows a modal dialog that both branches of onPostExecute dismiss at their end.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(TourList_Activity.this, null,
					"Bitte warten...lade Touren", true);
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			// A null result means the fetch threw or returned nothing; the dialog's OK button
			// closes the activity.
			if(result == null) {
				// Show alert message
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
				alertDialogBuilder.setTitle("Information"); 
				alertDialogBuilder.setMessage("Keine Verbindung zum Internet. Bitte \u00fcberpr\u00fcfe Deine Verbindung und versuche es noch einmal.")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, close this activity
						dialog.cancel();
						finish();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			else {
				tourList = (ListView) findViewById(R.id.listView_TourList);
				// Row click passes the whole row plus the parsed start coordinates; a PUBLIC row
				// sets fullTourInfo to true before it is sent.
				tourList.setScrollingCacheEnabled(false);

				tourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, final int position, long id)
					{	
						// Display tour details
						Intent tourOverview = new Intent(getBaseContext(), TourOverview_Activity.class); 

						tourOverview.putExtra("guideName", guideName);
						tourOverview.putExtra("guideID", guideID);
						tourOverview.putExtra("tour", tours[position]);
						tourOverview.putExtra("tourID", tours[position][1]);
						tourOverview.putExtra("tourName", tours[position][0]);
						tourOverview.putExtra("tourStartX", Double.parseDouble(tours[position][2]));
						tourOverview.putExtra("tourStartY", Double.parseDouble(tours[position][3]));
						if(tours[position][10].contentEquals("PUBLIC"))
							fullTourInfo = true;
						tourOverview.putExtra("fullTourInfo", fullTourInfo);
						tourOverview.putExtra("numberTours", numberTours);
						tourOverview.putExtra("author", author);
						tourOverview.putExtra("storeID", storeID);
						tourOverview.putExtra("price", price);
						tourOverview.putExtra("currency", currency);
						System.gc();
						startActivity(tourOverview);
					}
				});

				// The three toggles act as one exclusive group. Each unchecks the other two, sorts
				// its column with the previous column as tie-break, and makes itself unclickable
				// so a repeat tap can't re-sort.
				final ToggleButton toggleDistance = (ToggleButton) findViewById(R.id.toggle_toursDistance);
				final ToggleButton toggleDuration = (ToggleButton) findViewById(R.id.toggle_toursDuration);
				final ToggleButton toggleDifficulty = (ToggleButton) findViewById(R.id.toggle_toursDifficulty);

				if(toggleDistance != null) {
					toggleDistance.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							toggleDuration.setChecked(false);
							toggleDifficulty.setChecked(false);
							// The adapter is replaced after sorting because rows are read by
							// position from the reordered table.
							tours = sortList(tours, 5, lastSort);
							tourList.setAdapter(new CustomAdapter(tourNames, cxt));

							lastSort = 5;

							toggleDistance.setClickable(false);
							toggleDuration.setClickable(true);
							toggleDifficulty.setClickable(true);
						}

					});
				}

				if(toggleDuration != null) {
					toggleDuration.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							toggleDistance.setChecked(false);
							toggleDifficulty.setChecked(false);
							tours = sortList(tours, 7, lastSort);
							tourList.setAdapter(new CustomAdapter(tourNames, cxt)); 

							lastSort = 7;

							toggleDistance.setClickable(true);
							toggleDuration.setClickable(false);
							toggleDifficulty.setClickable(true);
						}

					});
				}

				if(toggleDifficulty != null) {
					toggleDifficulty.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							toggleDuration.setChecked(false);
							toggleDistance.setChecked(false);
							tours = sortList(tours, 9, lastSort);
							tourList.setAdapter(new CustomAdapter(tourNames, cxt)); 

							lastSort = 9;

							toggleDistance.setClickable(true);
							toggleDuration.setClickable(true);
							toggleDifficulty.setClickable(false);
						}

					});
				}

				/**** Sort the list for the first time (ascending sorting by distance) *****/
				tours = sortList(tours, 5, 9);    	 
				// Matches the initial distance sort above; lastSort is still 9, so the next toggle
				// uses difficulty as its tie-break.
				toggleDistance.setChecked(true);
				tourList.setAdapter(new CustomAdapter(tourNames, cxt));
			}
			// Runs after both branches, so the dialog closes on failure too.
			progressDialog.dismiss();
		}

		/**
		 * Runs off the UI thread and writes the tour fields that onPostExecute reads afterwards.
		 */
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray result = null;
			String url = params[0];

			try {
				// Any exception from the fetch is swallowed, leaving result null and triggering
				// the error dialog.
				result = RestClientGet.getJSON(url, cxt); 
			} catch (Exception e) {}

			if(result != null) {
				// Get number of tours and create new array	
				tours = new String[result.length()][];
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

				float[] geoDistanceTemp = new float[3];

				// Iterate the JSON array and fill the tour table
				for(int i=0; i < result.length(); i++){
					// Errors are caught per entry, so one bad route leaves a partly filled row and
					// the loop continues.
					try {
						JSONObject json_data = result.getJSONObject(i);
						tours[i] = new String[13]; // name, id, X, Y, Z, user distance, distance, duration, altUp, difficulty, status, icons, avalanche

						if(json_data.has("name")) {
							tours[i][0] = json_data.getString("name");
							tourNames[i] = json_data.getString("name");
						}
						if(json_data.has("id")) 
							tours[i][1] = json_data.getString("id");
						if(json_data.has("startpoint"))  
							jsonTemp = json_data.getJSONObject("startpoint"); 
						else
							jsonTemp = new JSONObject();
						if(jsonTemp.has("x")) 
							tours[i][2] = jsonTemp.getString("x");
						if(jsonTemp.has("y")) 
							tours[i][3] = jsonTemp.getString("y");	
						if(jsonTemp.has("z")) 
							tours[i][4] = jsonTemp.getString("z");

						// With srid 4326, y is passed as the latitude and x as the longitude;
						// results[0] is the distance in metres, stored as text for sorting and
						// display.
						if(tours[i][2] != null && tours[i][3] != null) {
							Location.distanceBetween(Double.valueOf(tours[i][3]), Double.valueOf(tours[i][2]), userLat, userLng, geoDistanceTemp);	 
							tours[i][5] = String.valueOf(geoDistanceTemp[0]);
						}

						if(json_data.has("distance")) {
							tours[i][6] = json_data.getString("distance");
						}
						if(json_data.has("duration")) {
							tours[i][7] = json_data.getString("duration");
						}
						if(json_data.has("altUp"))  
							tours[i][8] = json_data.getString("altUp"); 
						if(json_data.has("status")) 
							tours[i][10] = json_data.getString("status");

						// Starts empty so the tag loop can append symbol glyphs.
						tours[i][11] = ""; // Icons indicators

						if(json_data.has("tags"))  
							tags_JSON = json_data.getJSONArray("tags");
						else
							tags_JSON = null;
						if(tags_JSON != null) {
							for(int c = 0; c<tags_JSON.length();c++)  {

								// Only the segment after the first "/" is inspected; a tag without
								// a slash throws, and the catch below abandons that route's
								// remaining tags.
								String[] splitted = String.valueOf(tags_JSON.get(c)).split("/");

								// A tag such as "x/schwierigkeit_rot" sets code 1; if several
								// difficulty tags appear, the last one wins.
								if(splitted[1].contains("schwierigkeit_blau")){
									tours[i][9] = "0"; // 0 = easy, 1 = medium, 2 = difficult
								}
								else if(splitted[1].contains("schwierigkeit_rot")){
									tours[i][9] = "1";
								}
								else if(splitted[1].contains("schwierigkeit_schwarz")){
									tours[i][9] = "2";
								} 

								if(splitted[1].contains("einkehr")) {
									char chr = '\uF043';
									String s = String.valueOf(chr);
									tours[i][11] += s;
								}

								if(splitted[1].contains("publictransport")) {
									char chr = '\uF038';
									String s = String.valueOf(chr);
									tours[i][11] += s;
								}

								if(splitted[1].contains("kinderfreundlich")) {
									char chr = '\uF037';
									String s = String.valueOf(chr);
									tours[i][11] += s;
								}

								// The suffix is appended after a space, so "exposition_nord" adds
								// " nord" to the symbol text.
								if(splitted[1].startsWith("exposition_")) {
									String s = (splitted[1].split("_")[1]);
									if(s != null) {
										tours[i][11] += " " + s;
									}
								}
								// Stores the suffix as the avalanche level that getView matches
								// against its three known values.
								if(splitted[1].startsWith("lawinengefahr_")) {
									String s = (splitted[1].split("_")[1]);
									if(s != null) {
										tours[i][12] = s;
									}
								}
							} 
						}

					} catch (JSONException e) {
						e.printStackTrace(); 
					} catch (Exception e) {
						e.printStackTrace(); 
					}

				}     
			}
			// Returns the raw array; only its null check matters to onPostExecute, because the
			// rows were already stored in the fields.
			return result;  
		}	  
	}
}
