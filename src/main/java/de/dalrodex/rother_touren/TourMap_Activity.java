/*
 * Shows one tour on an osmdroid map with its route line, POI markers, direction arrows and a
 * height profile panel, and records the user's own GPS track with photos on top of it. onCreate
 * reads the tour from the intent extras, registers three broadcast receivers (location, compass,
 * update interval) and starts getRestful. Its background step downloads POIs and route geometry,
 * and its UI step builds the map, overlays, sorted POI arrays and profile. Location broadcasts
 * then drive updateMap and updateOverviewMode, interval broadcasts compute tacho values, and
 * compass broadcasts rotate the map in follow mode. Recording state, overlays and tacho values
 * live in static fields of GPSService and RecordingHelper and in shared preferences, so
 * onSaveInstanceState and onResume can rebuild the map after the activity is recreated, for
 * example when the camera app returns.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.dalrodex.rother_touren.util.ProgressImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Activity to show a specific Tour.
 * The Activity also lets the user record new Tracks
 *
 */
public class TourMap_Activity extends Activity{

	SlidingDrawer drawer;
	ImageView strapHandler;
	Context cxt;
	Context baseContext;
	/**
	 * Written only by the listener built in enableOrientationListener, which stores one of the
	 * ORIENTATION_* constants 1 to 4 here.
	 */
	int mOrientation;
	OrientationEventListener mOrientationEventListener;
	ProgressDialog mProgressDialog;
	RelativeLayout sliderHolder;
	Button button;
	TextView headerText;
	TextView bottomText;
	TextView mapHeader;
	ProgressDialog progressDialog;
	/**
	 * namePOI, idPOI and the POI coordinate arrays are filled index-parallel in
	 * getRestful.doInBackground, so index i in each refers to the same POI. The map tap handlers
	 * rely on that by using the overlay item index as a POI index.
	 */
	String[] namePOI;
	int[] idPOI;
	/**
	 * Path vertex indices of the POIs in route order, built in getRestful.onPostExecute. One extra
	 * last entry holds the final path index, so stepping with the next button ends at the tour's
	 * target.
	 */
	Integer[] sortedPois;
	Integer[] sortedIDs;
	String[] sortedPoiNames;
	/**
	 * Filled per POI from the JSON field of the same name; POI-to-path matching in onPostExecute
	 * is done by distance, not with this value.
	 */
	String[] coordinateIndex;
	double[] coordXPoi;
	double[] coordYPoi;
	double[] coordXPath;
	double[] coordYPath;
	int[] coordsZ;
	String mapRessourceUrl;
	/**
	 * Index into sortedPois for the prev/next buttons; positionPOI holds the path vertex index
	 * looked up from it, which drawProfile and the map centering use.
	 */
	int currentPoiPosition = 0;
	int positionPOI = 0;
	/**
	 * Three rows that grow in stages. Row 0 gets POI IDs as strings in doInBackground. Rows 1 and
	 * 2 get the zero-padded nearest path index and the name after sorting in onPostExecute. The
	 * initial zero-length rows are replaced before use.
	 */
	String[][] preSortPoi = new String[3][0];
	/**
	 * Makes the very first next click show sortedPois[0] instead of advancing to index 1.
	 */
	boolean firstNextClick = true;
	/**
	 * File names of photos taken during the current recording, in the order taken. The photo
	 * markers are appended to the overlay list in the same order, which MyOwnItemizedOverlay uses
	 * to turn a tapped index into a file name.
	 */
	ArrayList<String> PhotoFileNames = new ArrayList<String>();
	/**
	 * Action strings matched by the three receivers registered in onCreate; each receiver also
	 * rechecks the action before reading extras.
	 */
	private static String ACTION_BROADCAST_LOCATION = "de.dalrodex.rother_touren.action.BROADCAST_LOCATION";
	private static String ACTION_BROADCAST_COMPASS = "de.dalrodex.rother_touren.action.BROADCAST_COMPASS";
	private static String ACTION_BROADCAST_UPDATE_INTERVAL = "de.dalrodex.rother_touren.action.BROADCAST_UPDATE_INTERVAL";
	/**
	 * Map follow mode cycled by the current-position button: 0 shows the whole route, 1 keeps the
	 * map centered on the GPS position, 2 also rotates map and marker with the compass bearing.
	 */
	private int positionStatus = 0;
	ImageView cameraButton;
	/**
	 * Latest fix from the location broadcast. The *Old fields keep the fix before it, so the
	 * update-interval receiver can measure the distance moved between two broadcasts. A value of
	 * 0/0 means no fix yet and is skipped in several places.
	 */
	double sendLat = 0;
	double sendLng = 0;
	double sendAlt = 0;
	double sendLatOld = 0;
	double sendLngOld = 0;
	double sendAltOld = 0;
	double angleToOld = 0;
	/**
	 * Time of the previous tacho update, used as the start of the interval for the current speed;
	 * initialised when the activity is created.
	 */
	Long oldTimestamp = System.currentTimeMillis();
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private static final long MIN_TIME_BW_UPDATES = 60000; //1 Minutes
	/**
	 * EXIF data of the last camera image, read in onActivityResult to find its orientation tag.
	 */
	ExifInterface exif = null;
	boolean sliderUp = false;
	GPSService gps;
	CompassService compassService;
	/**
	 * Which values the info panel shows: 0 distance, 1 time, 2 tempo. Chosen in setOverviewMode
	 * and rendered by updateOverviewMode.
	 */
	int overviewMode = 0;
	double distanceDone = 0;
	double distanceTotal = 0;
	double distanceRemaining = 0;
	float timeDone = 0;
	float timeTotal = 0;
	float timeRemaining = 0;
	int tempHours;
	int tempMinutes;
	float tempoAverage = 0;
	float tempoCurrent = 0;
	float tempoMax = 0;
	Long recordingStartTimestamp;
	/**
	 * Results of findClosestPointReference: distance to the nearest route vertex in meters, route
	 * meters up to that vertex, and the matching share of the planned time in minutes. All three
	 * are reset to 0 on each search.
	 */
	double foundDistance = 0;
	double foundDistanceDone = 0;
	float foundTimeDone = 0;
	private IMapController mapController;
	int progress = 0;
	private MapView mapView;
	public static PathOverlay myPath;
	public static PathOverlay recordedPath;
	/**
	 * Position marker overlay, static so it outlives one activity instance. It is created lazily
	 * in updateMap, and it is removed and re-added whenever other overlays change so it stays on
	 * top.
	 */
	static ItemizedOverlayHelper myItemizedOverlay = null;
	ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay;
	/**
	 * Marker list behind anotherItemizedIconOverlay: POI markers first, then route arrows, then
	 * photo markers appended while recording. It is static and is also handed to GPSService so it
	 * can be restored.
	 */
	static ArrayList<OverlayItem> anotherOverlayItemArray;
	Long recordingEndTimestamp;
	/**
	 * Planned tour time in minutes, parsed from the 'tourDuration' extra in onCreate.
	 */
	double tourTimeTotal;
	ImageView progressImage;
	boolean centerOnGPS = false;
	private String tourID;
	private Double tourLength;
	String tourDuration;
	String tourDistance;
	private String tourName;
	String[] tour;
	boolean fullTourInfo;
	Button btnRecording;
	TextView doneText;
	TextView totalText;
	TextView remainingText;
	TextView doneValue;
	TextView totalValue;
	TextView remainingValue;
	TextView doneUnit;
	TextView totalUnit;
	TextView remainingUnit;
	/**
	 * df1 groups thousands and keeps at most one fraction digit, e.g. 12345.67 becomes 12,345.7
	 * (separators follow the default locale). df2 has no grouping, e.g. 1234.56 becomes 1234.6.
	 */
	DecimalFormat df1;
	DecimalFormat df2;
	/**
	 * Cumulative route length in meters at each path vertex, so the last entry is the full route
	 * length; e.g. segment lengths 120 and 80 give [0, 120, 200].
	 */
	float[] distanceAggregated;
	/**
	 * One builder is reused by several dialogs. Values set for one dialog, such as title, message,
	 * cancelable flag or buttons, stay set for the next one unless overwritten.
	 */
	AlertDialog.Builder builder;
	SharedPreferences.Editor spe;
	boolean savedIsRecording;
	String guideID;
	String guideName;
	String author;
	String price;
	String storeID;
	String numberTours;
	String manufacturer = Build.MANUFACTURER;
	/**
	 * mapInitialized limits updateMap's fallback to GPSService's stored coordinates to the first
	 * call that has a 0/0 position.
	 */
	boolean mapInitialized;
	boolean mapFirstCenter;
	/**
	 * Last position handled by updateMap. A recorded point is only added when the new position
	 * differs from it, and the follow modes center on it.
	 */
	double savedLat = 0;
	double savedLng = 0;
	private Double tourStartX;
	private Double tourStartY;
	final private static int PICK_FROM_CAMERA = 5641;
	/**
	 * onActivityResult only handles results carrying this request code; every other result is
	 * ignored.
	 */
	public static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
	private Uri mImageCaptureUri;
	String currency;
	Double currentLat;
	Double currentLng;
	private String ImageCaptureUriString;
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds for MyGestureDetector, in pixels and pixels per second. The vertical travel
	 * must exceed 120, the horizontal drift must stay at or below 250, and the vertical speed must
	 * exceed 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	View.OnTouchListener gestureListener;
	/**
	 * routeCenter comes from TourMapHelper.getRoutesBox and resultBox from getBoundingBox after
	 * loading; drawProfile reuses resultBox to zoom back to the whole route.
	 */
	GeoPoint routeCenter;
	BoundingBoxE6 resultBox;

	/**
	 * Wires up the buttons and restores recording state from preferences and the saved bundle.
	 * Only when the intent has extras does it parse the tour data, start location and compass
	 * updates and launch the download of POIs and geometry.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tour_map_main);
		cxt = this;
		baseContext = this.getBaseContext();
		// Resets the zoom stored by a previous map. onResume only applies a stored zoom above 0,
		// so it does not reuse an old value before this tour's map sets its own zoom.
		GPSService.storedZoomLevel = 0;
		ImageView drawCircle = (ImageView) findViewById(R.id.iv_infopanel_expand);
		progressImage = (ImageView) findViewById(R.id.iv_progress_filled_holder);
		drawCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOverviewMode();
			}
		});
		btnRecording = (Button) findViewById(R.id.btn_map_start_recording_tour);
		btnRecording.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click replaces the recorded path overlay with an empty one, before the
				// state checks below decide whether recording starts.
				recordedPath = new PathOverlay(-12808292, cxt);
				// Three cases: a paused recording opens the resume/stop dialog, no recording runs
				// the GPS checks below, and a running recording opens the stop/pause dialog.
				if (RecordingHelper.checkIsPaused()) {
					pauseDialog();
				} else if (!RecordingHelper.checkIsRecording()) {
					// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list such as
					// 'network,gps'. When it is null, nothing happens on this click.
					String provider = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					if (provider != null) {
						// With GPS disabled only this dialog appears, since both conditions below
						// require 'gps' in the list. The settings screen is opened with request
						// code 5, which onActivityResult does not act on.
						if (!provider.contains("gps")) { // if gps is disabled
							new AlertDialog.Builder(TourMap_Activity.this)
									.setMessage(
											"F\u00fcr die Aufzeichnung ist ein aktives GPS-Signal erforderlich. Willst Du GPS nun aktivieren?")
									.setPositiveButton(
											"GPS aktivieren",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													final Intent intent = new Intent(
															Settings.ACTION_LOCATION_SOURCE_SETTINGS);
													startActivityForResult(
															intent,
															5);
												}
											})
									.setNegativeButton(
											"Abbrechen",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													dialog.dismiss();
												}
											}).show();
						}
						// isGPSFixed is a static flag on GPSService; recording starts only when
						// GPS is both enabled and fixed.
						if (provider.contains("gps")
								&& !GPSService.isGPSFixed) { // check if GPS is
																// enabled but
																// not fixed
							new AlertDialog.Builder(TourMap_Activity.this)
									.setMessage(
											"Es besteht noch keine feste Verbindung zu den GPS-Satelliten. Bitte warte bis sich die Verbindung voll aufgebaut hat und starte die Aufzeichnung dann neu.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													dialog.dismiss();
												}
											}).show();
						} else if (provider.contains("gps")
								&& GPSService.isGPSFixed) { // if GPS is enabled
															// and fixed
							// make sure the coordinates are not 0/0
							if (sendLat != 0.00 && sendLng != 0.00) {
								// makeRecordGeoPoint takes longitude first, then latitude.
								recordedPath.addPoint(RecordingHelper
										.makeRecordGeoPoint(sendLng, sendLat));
							}
							// Starts the recording in RecordingHelper before the marker list is
							// chosen, so photo markers added later attach to the list picked here.
							RecordingHelper.startRecording(cxt);
							// Photo markers are added on top of the tour's POI and arrow markers
							// when onPostExecute stored them. The field then refers to the same
							// list object as GPSService.storedOriginalOverlayItemArray.
							if (GPSService.storedOriginalOverlayItemArray == null) {
								anotherOverlayItemArray = new ArrayList<OverlayItem>();
							} else {
								anotherOverlayItemArray = GPSService.storedOriginalOverlayItemArray;
							}
							// Kept for onSaveInstanceState; the tacho timing uses
							// GPSService.recordingStartTimestamp instead.
							recordingStartTimestamp = RecordingHelper
									.getTimestamp();

							Drawable background = getResources().getDrawable(
									R.drawable.button_red_rounded);
							btnRecording.setBackgroundDrawable(background);
							btnRecording.setText("Aufnahme Anhalten");
						}
					}
				} else {
					recordingDialog();
				}
			}
		});

		cameraButton = (ImageView) findViewById(R.id.toolbaricon_camera_tour);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores the reference path in GPSService before the camera app opens, so onResume
				// can restore it if this activity is destroyed meanwhile.
				if (myPath != null) {
					GPSService.referencePath = myPath;
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed image.jpg on external storage. onActivityResult
				// reads the same path, so every photo overwrites the previous temporary file.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ File.separator + "image.jpg")));
				intent.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY,
						1);
				try {
					// Snapshots markers, path, position overlay and photo names into GPSService
					// statics, so onResume can rebuild the map after the camera returns.
					GPSService.storeOverlays(anotherOverlayItemArray,
										myPath, myItemizedOverlay,
										PhotoFileNames);
					GPSService.storedOverlayItemArray = anotherOverlayItemArray;
					// Starts tracking device orientation while the camera is open.
					enableOrientationListener();
					startActivityForResult(
						intent,
						CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		// Read the recording status saved and update the 'start recording'
		// button
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cxt);
		// The preference value is only read here. The button state below follows RecordingHelper,
		// and the preferences are then brought in line with it.
		savedIsRecording = prefs.getBoolean("isRecording", false);
		spe = prefs.edit();
		try {
			// Checked in this order, so when RecordingHelper reports both recording and paused,
			// the paused look and text win.
			if (RecordingHelper.checkIsRecording()) {
				Drawable background = getResources().getDrawable(
						R.drawable.button_red_rounded);
				btnRecording.setBackgroundDrawable(background);
				btnRecording.setText("Aufnahme Anhalten");
				spe.putBoolean("isRecording", true);
				spe.commit();
			}
		} catch (Exception e) {
			Log.e("onCreate checkIsRecording", e.toString());
		}
		try {
			if (RecordingHelper.checkIsPaused()) {
				Drawable background = getResources().getDrawable(
						R.drawable.button_green_rounded);
				btnRecording.setBackgroundDrawable(background);
				btnRecording.setText("Los geht's");
				spe.putBoolean("isPaused", true);
				spe.commit();
			}
		} catch (Exception e) {
			Log.e("onCreate checkIsPaused", e.toString());
		}
		// Restores what onSaveInstanceState wrote. getLong returns 0 for a missing key, hence the
		// >0 check before taking the start time.
		if (savedInstanceState != null) {
			try {
				PhotoFileNames = savedInstanceState
						.getStringArrayList("photoFileNames");
				boolean status = savedInstanceState.getBoolean("isRecording");
				if (savedInstanceState.getLong("recordingStartTimestamp") > 0) {
					recordingStartTimestamp = savedInstanceState
							.getLong("recordingStartTimestamp");
				}
				RecordingHelper.setIsRecording(status, cxt);
			} catch (Exception e) {
				Log.e("saved isRecording status error: ", "error");
			}
		}
		// GPSService is created here whether or not extras exist. A second instance is created
		// below as the location listener, and a third after the map loads.
		gps = new GPSService(this);
		doneText = (TextView) findViewById(R.id.tv_done_text);
		doneValue = (TextView) findViewById(R.id.tv_overview_done);
		doneUnit = (TextView) findViewById(R.id.tv_done_unit);
		totalText = (TextView) findViewById(R.id.tv_total_text);
		totalValue = (TextView) findViewById(R.id.tv_overview_total);
		totalUnit = (TextView) findViewById(R.id.tv_total_unit);
		remainingText = (TextView) findViewById(R.id.tv_remaining_text);
		remainingValue = (TextView) findViewById(R.id.tv_overview_remaining);
		remainingUnit = (TextView) findViewById(R.id.tv_remaining_unit);
		df1 = new DecimalFormat("###,###.#");
		df2 = new DecimalFormat("###.#");
		builder = new AlertDialog.Builder(this);
		// Routes touch events from the strap handle to MyGestureDetector, which toggles the slider
		// on vertical flings; the listener is attached in onPostExecute.
		gestureDetector = new GestureDetector(TourMap_Activity.this,
				new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		// The two toggle buttons act as a pair: each click shows one panel, hides the other and
		// sets both checked states explicitly.
		final ToggleButton btnProfile = (ToggleButton) findViewById(R.id.overview_select_profile);
		final ToggleButton btnTacho = (ToggleButton) findViewById(R.id.overview_select_tacho);
		btnProfile.setChecked(true);
		final RelativeLayout mapOverview = (RelativeLayout) findViewById(R.id.rl_inner_mapholder);
		final RelativeLayout tachoOverview = (RelativeLayout) findViewById(R.id.rl_tacho_overview_selector);
		btnProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tachoOverview.setVisibility(RelativeLayout.GONE);
				mapOverview.setVisibility(RelativeLayout.VISIBLE);
				btnTacho.setChecked(false);
				btnProfile.setChecked(true);
			}
		});
		btnTacho.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapOverview.setVisibility(RelativeLayout.GONE);
				tachoOverview.setVisibility(RelativeLayout.VISIBLE);
				btnTacho.setChecked(true);
				btnProfile.setChecked(false);
			}
		});
		// Everything below needs the extras. Without them no receivers are registered, no compass
		// service starts and no tour data is loaded.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tourLength = extras.getDouble("length");
			tourID = extras.getString("tourID");
			tourName = extras.getString("tourName");
			tourStartX = extras.getDouble("tourStartX");
			tourStartY = extras.getDouble("tourStartY");
			tourDuration = extras.getString("tourDuration");
			tourDistance = extras.getString("distance");
			// Distance text such as '12,5 km' becomes '12.5 km', then '12.5 ' after the split,
			// which parseDouble accepts because it trims whitespace. That gives 12.5 for
			// tourLength and for the reference total in km. On a parse error, tourLength keeps the
			// 'length' extra.
			String tempLength = tourDistance.replace(",", ".");
			tempLength = tempLength.split("km")[0];
			try {
				tourLength = Double.parseDouble(tempLength);
				GPSService.referenceDistanceTotal = Float
						.parseFloat(tempLength);
			} catch (Exception e) {

			}
			// Duration text such as '4:30h' becomes '4:30', then 4 * 60 + 30 = 270 minutes. Text
			// without a colon, e.g. '5h', is taken as the bare number 5.
			String tourDurationForDouble = tourDuration.split("h")[0];
			String[] tourDurationHoursSplit = tourDurationForDouble.split(":");
			double duration;
			if (tourDurationHoursSplit.length > 1) {
				duration = (Double.parseDouble(tourDurationHoursSplit[0]) * 60)
						+ Double.parseDouble(tourDurationHoursSplit[1]);
			} else {
				duration = Double.parseDouble(tourDurationHoursSplit[0]);
			}
			tourTimeTotal = duration;
			sliderHolder = (RelativeLayout) findViewById(R.id.rl_mapDrawerHolder);
			strapHandler = (ImageView) findViewById(R.id.iv_mapStrap);
			gestureDetector = new GestureDetector(TourMap_Activity.this,
					new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			TextView topText = (TextView) findViewById(R.id.txt_Topbar_tourMap);
			topText.setText(tourName);
			// -----------------Start GPS----------------
			GPSService mGPSService = new GPSService(cxt);
			// GPS updates go to a GPSService listener at most every 60 s and only after 10 m of
			// movement. The position reaches this activity through the location broadcast
			// registered below.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
					mGPSService);
			// Get updates from locationReceiver Service to get the current
			// position
			IntentFilter intentFilter = new IntentFilter(ACTION_BROADCAST_LOCATION);
			// Receivers are registered on the application context rather than on the activity.
			getApplicationContext().registerReceiver(mBroadcastReceiverLocation,
					intentFilter);
			// Get updates from compass Service to get the current
			// direction
			IntentFilter intentFilter2 = new IntentFilter(ACTION_BROADCAST_COMPASS);
			getApplicationContext()
					.registerReceiver(mBroadcastReceiver, intentFilter2);
			// Get interval updates to update the tacho
			IntentFilter intentFilter3 = new IntentFilter(
					ACTION_BROADCAST_UPDATE_INTERVAL);
			getApplicationContext().registerReceiver(mBroadcastReceiverUpdate,
					intentFilter3);
			// -------------End GPS-----------
			// Compass Helper:
			startService(new Intent(this, CompassService.class));
			Button btnBack = (Button) findViewById(R.id.btn_back_tourMap);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			final ImageView btnPositionStatus = (ImageView) findViewById(R.id.toolbarCurrentPosition);
			// Each tap advances positionStatus 0 → 1 → 2 → 0. Modes 1 and 2 center on the last fix
			// if one exists; mode 0 resets rotation and zooms to the route box.
			btnPositionStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (positionStatus == 0) {
						btnPositionStatus.setImageDrawable(cxt.getResources()
								.getDrawable(
										R.drawable.toolbar_currentposition_selected));
						positionStatus = 1;
						centerOnGPS = true;
						// Clears any rotation left from mode 2 when following without compass.
						mapView.setMapOrientation(0);
						if (sendLat != 0.00 && sendLng != 0.00) {
							updateMap(sendLat, sendLng, null);
						}
					} else if (positionStatus == 1) {
						btnPositionStatus
								.setImageDrawable(cxt
										.getResources()
										.getDrawable(
												R.drawable.toolbar_currentposition_radiusselected));
						positionStatus = 2;
						centerOnGPS = true;
						if (sendLat != 0.00 && sendLng != 0.00) {
							updateMap(sendLat, sendLng, null);
						}
					} else if (positionStatus == 2) {
						btnPositionStatus
								.setImageDrawable(cxt
										.getResources()
										.getDrawable(
												R.drawable.toolbar_currentposition_unselected));
						positionStatus = 0;
						// The return value is dropped here. The box computed from the POI
						// coordinates is read back with getBoundingBox, the same call pair used
						// after loading.
						TourMapHelper
								.getRoutesBox(coordXPoi, coordYPoi);
						mapView.setMapOrientation(0);
						BoundingBoxE6 resultBox = TourMapHelper
								.getBoundingBox();
						mapView.zoomToBoundingBox(resultBox);
						centerOnGPS = false;
					}
				}
			});
			// Plays the glow transition forward on press and back on release; returning false lets
			// the click listener still run.
			btnPositionStatus.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					btnPositionStatus.setBackgroundResource(R.drawable.glow);
					TransitionDrawable background;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						background = (TransitionDrawable) btnPositionStatus
								.getBackground();
						background.startTransition(200);
						break;
					case MotionEvent.ACTION_UP:
						background = (TransitionDrawable) btnPositionStatus
								.getBackground();
						background.reverseTransition(200);
						break;
					}
					return false;
				}
			});
			// Loads the tour's map pack reference, POIs and geometry off the UI thread; the map is
			// only built once this task finishes.
			if (tourID != null) {
				// Get Tour information and all POIs
				new getRestful()
						.execute("http://www.tourservice.example/service/v005/routes/"
								+ tourID + "/offlinemaps/?map=kmt");
			}
			final ImageView btnPrev = (ImageView) findViewById(R.id.iv_drawer_prevpoi);
			final ImageView btnNext = (ImageView) findViewById(R.id.iv_drawer_nextpoi);
			btnPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops at the first POI. sortedPois is only built after loading, so these
					// buttons rely on getRestful having finished.
					if (currentPoiPosition > 0) {
						currentPoiPosition = currentPoiPosition - 1;
						positionPOI = sortedPois[currentPoiPosition];
						drawProfile(positionPOI, currentPoiPosition);
						// Adds 1500 micro-degrees (0.0015°) to the latitude, so the map centers
						// slightly north of the POI vertex.
						GeoPoint geoPoint = new GeoPoint(
								(int) (coordYPath[positionPOI] * 1000000) + 1500,
								(int) (coordXPath[positionPOI] * 1000000));
						mapController.setCenter(geoPoint);
					}
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Wraps around: with four entries, position 3 becomes -1 and then 0. The first
					// click always shows entry 0 whatever the current position is.
					if (currentPoiPosition == sortedPois.length - 1) {
						currentPoiPosition = -1;
					}
					if (currentPoiPosition < sortedPois.length - 1) {
						currentPoiPosition = currentPoiPosition + 1;
						positionPOI = 0;
						if (firstNextClick == true) {
							positionPOI = sortedPois[0];
							currentPoiPosition = 0;
							firstNextClick = false;
						} else {
							positionPOI = sortedPois[currentPoiPosition];
						}
						drawProfile(positionPOI, currentPoiPosition);
						GeoPoint geoPoint = new GeoPoint(
								(int) (coordYPath[positionPOI] * 1000000) + 1500,
								(int) (coordXPath[positionPOI] * 1000000));
						mapController.setCenter(geoPoint);
					}
				}
			});
		}
	}

	/**
	 * Shown when a paused recording exists: resume continues it, stop leads to the save/delete
	 * dialog, cancel just closes.
	 */
	public void pauseDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pause_dialog);
		// Copies the dialog window attributes and widens them to the screen width; the same params
		// object is reused for the nested save dialog.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		RelativeLayout recordingResume = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_resumeRecording);
		RelativeLayout recordingStop = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_stopPausedRecording);
		RelativeLayout recordingCancel = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_cancelRecording);
		recordingStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog2 = new Dialog(TourMap_Activity.this);
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.save_recording_dialog);
				Window window = dialog2.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				final EditText tournameEdit = (EditText) dialog2
						.findViewById(R.id.editTextSaveTour);
				RelativeLayout saveTour = (RelativeLayout) dialog2
						.findViewById(R.id.rl_dialog_save_tour);
				RelativeLayout saveTourCancel = (RelativeLayout) dialog2
						.findViewById(R.id.rl_dialog_save_cancel);
				saveTour.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The raw name is stored in preferences before the empty-name default is
						// applied, so an empty input is saved as empty there.
						String temp = tournameEdit.getText().toString();
						tourName = temp;
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(cxt);
						spe = prefs.edit();
						spe.putString("tourName", tourName);
						spe.commit();
						if (temp == null || temp.isEmpty()) {
							temp = "tour";
						}
						// Removes every character that is neither a word character nor whitespace,
						// e.g. 'Berg-Tour 2!' becomes 'BergTour 2'.
						temp = temp.replaceAll("[^\\w\\s]", "");
						// Returns false when the recording is too short to save, which the message
						// below reports; the recording then stays as it is.
						boolean response = RecordingHelper
								.saveTourRecording(temp, distanceDone,
										GPSService.timeDone, TourMap_Activity.this);
						if (response == false) {
							dialog2.dismiss();
							builder.setTitle("Speichern nicht m\u00f6glich");
							builder.setMessage("Deine Strecke ist zu kurz zum Speichern.");
							builder.setCancelable(true);
							builder.setPositiveButton("JA",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {
							// After a successful save, the recording is ended and all recording
							// overlays are reset. The POI overlay and a position marker at the
							// last fix are then put back.
							RecordingHelper.stopRecording(cxt);
							RecordingHelper.setIsPaused(false, cxt);
							final Drawable background = getResources()
									.getDrawable(R.drawable.button_green_rounded);
							btnRecording.setBackgroundDrawable(background);
							btnRecording.setText("Los geht's");
							recordedPath = new PathOverlay(-12808292, cxt);
							PhotoFileNames = new ArrayList<String>();
							if (GPSService.storedOriginalOverlayItemArray == null) {
								anotherOverlayItemArray = new ArrayList<OverlayItem>();
							} else {
								anotherOverlayItemArray = GPSService.storedOriginalOverlayItemArray;
							}
							mapView.getOverlays().clear();
							GPSService.showReferenceRecording = false;
							RecordingHelper.resetTacho();
							updateOverviewMode();
							if (anotherItemizedIconOverlay != null) {
								mapView.getOverlays().remove(
										anotherItemizedIconOverlay);
								mapView.getOverlays().add(
										anotherItemizedIconOverlay);
							}
							if (myItemizedOverlay != null) {
								mapView.getOverlays().remove(myItemizedOverlay);
								mapView.getOverlays().add(myItemizedOverlay);
								GeoPoint point1 = new GeoPoint(
										(int) (sendLat * 1E6),
										(int) (sendLng * 1E6));
								if (point1 != null) {
									myItemizedOverlay.addItem(point1, "Standort",
											"Standort");
								}
							}
							mapView.invalidate();
							dialog2.dismiss();
							showSaveSuccess();
						}
					}
				});
				// Asks before discarding. Confirming ends the recording, clears stored overlays in
				// GPSService and restores only the tour's own layers.
				saveTourCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog2.dismiss();
						builder.setMessage("Aufnahme l\u00f6schen?");
						builder.setCancelable(true);
						builder.setPositiveButton("JA",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										RecordingHelper.stopRecording(cxt);
										RecordingHelper.setIsRecording(false, cxt);
										RecordingHelper.setIsPaused(false, cxt);
										final Drawable background = getResources()
												.getDrawable(
														R.drawable.button_green_rounded);
										btnRecording
												.setBackgroundDrawable(background);
										btnRecording.setText("Los geht's");
										recordedPath = new PathOverlay(-12808292,
												cxt);
										PhotoFileNames = new ArrayList<String>();
										if (GPSService.storedOriginalOverlayItemArray == null) {
											anotherOverlayItemArray = new ArrayList<OverlayItem>();
										} else {
											anotherOverlayItemArray = GPSService.storedOriginalOverlayItemArray;
										}
										GPSService.clearOverlays(cxt);
										mapView.getOverlays().clear();
										GPSService.showReferenceRecording = false;
										if (anotherItemizedIconOverlay != null) {
											mapView.getOverlays().remove(
													anotherItemizedIconOverlay);
											mapView.getOverlays().add(
													anotherItemizedIconOverlay);
										}
										if (myPath != null) {
											mapView.getOverlays().remove(myPath);
											mapView.getOverlays().add(myPath);
										}
										RecordingHelper.resetTacho();
										updateOverviewMode();
										if (anotherItemizedIconOverlay != null) {
											mapView.getOverlays().remove(
													anotherItemizedIconOverlay);
											mapView.getOverlays().add(
													anotherItemizedIconOverlay);
										}
										if (myItemizedOverlay != null) {
											mapView.getOverlays().remove(
													myItemizedOverlay);
											mapView.getOverlays().add(
													myItemizedOverlay);
											GeoPoint point1 = new GeoPoint(
													(int) (sendLat * 1E6),
													(int) (sendLng * 1E6));
											if (point1 != null) {
												myItemizedOverlay.addItem(point1,
														"Standort", "Standort");
											}
										}
										mapView.invalidate();
										dialog.cancel();
									}
								});
						builder.setNegativeButton("Abbrechen",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
				// The choice dialog closes before the save dialog opens, so only one is visible.
				dialog.dismiss();
				dialog2.show();
			}
		});
		// Resumes from the in-memory tour kept by GPSService when present, else from the temporary
		// recording file, then takes the restored path and tacho values.
		recordingResume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordingHelper.setIsRecording(true, cxt);
				RecordingHelper.setIsPaused(false, cxt);
				final Drawable background = getResources().getDrawable(
						R.drawable.button_red_rounded);
				btnRecording.setBackgroundDrawable(background);
				btnRecording.setText("Aufnahme anhalten");
				if (GPSService.getStoredTour() != null) {
					RecordingHelper.setRecordedTour(GPSService.getStoredTour());
				} else {
					RecordingHelper.loadTempTourRecording(cxt);
				}
				recordedPath = RecordingHelper.getLoadedPath();
				GPSService.restoreLastValues();
				updateOverviewMode();
				dialog.dismiss();
			}
		});
		recordingCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Receives each position broadcast. It keeps the previous fix in the *Old fields before
	 * overwriting, then redraws the map and the info panel. Exceptions are logged and dropped,
	 * which also covers fixes arriving before the map and path arrays exist.
	 */
	private BroadcastReceiver mBroadcastReceiverLocation = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(ACTION_BROADCAST_LOCATION)) {
					Bundle bundle = intent.getExtras();
					sendLatOld = sendLat;
					sendLngOld = sendLng;
					sendLat = bundle.getDouble("latitude");
					sendLng = bundle.getDouble("longitude");
					sendAlt = bundle.getDouble("altitude");
					updateMap(sendLat, sendLng, null);
					updateOverviewMode();
				}
			} catch (Exception e) {
				Log.e("GPS Broadcast Receiver", "TourMap_error");
			}
		}
	};

	/*
	 * Update the map if a new compass bearing is received and we need to rotate
	 * the map
	 */
	private double oldBearing = 0;
	/**
	 * Rotates only for bearing changes above 5 and below 170 degrees: old 10, new 12 is ignored;
	 * old 10, new 40 turns the map to 320. A jump across north such as 355 to 3 differs by 352 and
	 * is ignored too. updateMap gets 0/0, so only its rotation part acts, and only in mode 2.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(ACTION_BROADCAST_COMPASS)) {
					Bundle bundle = intent.getExtras();
					int bearing = bundle.getInt("bearing");
					if (Math.abs(bearing - oldBearing) > 5
							&& Math.abs(bearing - oldBearing) < 170) {
						oldBearing = bearing;
						updateMap(0, 0, 360 - bearing);
					}
				}
			} catch (Exception e) {
				Log.e("Compass Broadcast Receiver", "error");
			}
		}
	};

	/*
	 * Update the current values on each update interval broadcast
	 */
	private BroadcastReceiver mBroadcastReceiverUpdate = new BroadcastReceiver() {
		// Runs the tacho on each interval broadcast while recording. It computes elapsed time,
		// average speed, current speed between the last two fixes and maximum speed, and writes
		// them back to GPSService as well.
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction()
						.equals(ACTION_BROADCAST_UPDATE_INTERVAL)) {
					if (RecordingHelper.isRecording) {
						float temp = 0;
						float[] calculatedDistance = new float[3];
						// Straight-line meters between the previous and the current fix, used only
						// for the current speed.
						Location.distanceBetween(sendLatOld, sendLngOld,
								sendLat, sendLng, calculatedDistance);
						distanceDone = GPSService.distanceDone;
						Long currentTimestamp = RecordingHelper.getTimestamp();
						if (GPSService.recordingStartTimestamp != null) {
							// Milliseconds since the recording start kept in GPSService. The value
							// stays 0 when that start is unknown, which skips the whole update.
							temp = currentTimestamp
									- GPSService.recordingStartTimestamp;
						}
						if (temp > 0) {
							timeDone = temp;
							timeDone = timeDone / 1000 / 60; // convert the
																// milliseconds
																// since the
																// start into
																// minutes
							GPSService.timeDone = timeDone;
							GPSService.timeTotal = timeTotal;
							GPSService.tempHours = (int) timeDone / 60;
							GPSService.tempMinutes = (int) timeDone % 60;
							tempHours = (int) temp / 60;
							tempMinutes = (int) temp % 60;
							timeTotal = timeDone;
							if (distanceDone > 0) {
								// Kilometers per hour from the km done and the elapsed minutes: 6
								// km after 90 minutes gives 6 / 1.5 = 4 km/h.
								tempoAverage = (float) (GPSService.distanceDone / (timeTotal / 60));
							} else {
								tempoAverage = 0;
							}
							// in case something goes wrong, don't show stupid
							// speeds
							if (tempoAverage > 200) {
								tempoAverage = 0;
							}
							float tempoCurrentOld = tempoCurrent;
							// Milliseconds since the previous update, converted to hours: 30000 ms
							// is about 0.00833 h, and 50 m moved then gives 0.05 / 0.00833 = 6
							// km/h.
							float timeDifference = currentTimestamp
									- oldTimestamp;
							// divide timeDifference by 1000 for seconds, 60
							// to get minutes, 60 again to get hours
							timeDifference = timeDifference / 1000 / 60 / 60;
							double distanceDifference = calculatedDistance[0] / 1000;
							tempoCurrent = (float) distanceDifference
									/ timeDifference;
							// in case something goes wrong, don't show stupid
							// speeds
							if (tempoCurrent > 98) {
								tempoCurrent = tempoCurrentOld;
							}
							if (tempoCurrent > GPSService.tempoMax
									&& tempoCurrent < 99) {
								GPSService.tempoMax = tempoCurrent;
								tempoMax = tempoCurrent;
							}
							// Only advanced when a tacho update ran, so the next interval starts
							// here.
							oldTimestamp = currentTimestamp;
							updateOverviewMode();
						}
					}
				}
			} catch (Exception e) {
				Log.e("Update Broadcast Receiver", "error");
			}
		}
	};

	/*
	 * Update the map, with rotation and centered on position.
	 */
	private void updateMap(double lat, double lng, Integer bearing) {
		// Init map if we do not have any information
		if (lat == 0 && lng == 0 && !mapInitialized) {
			// A first call without a position falls back to the coordinates GPSService holds;
			// mapInitialized prevents repeating this.
			lat = gps.getLatitude();
			lng = gps.getLongitude();
			mapInitialized = true;
		}
		// Skips marker and path work entirely while either coordinate is exactly 0.
		if (lat != 0 && lng != 0) {
			// Remove the previous position marker first
			if (myItemizedOverlay != null) {
				mapView.getOverlays().remove(myItemizedOverlay);
			}

			// While recording, the track gets its own color and a 9 px stroke on every call. The
			// position taken from RecordingHelper is then appended when this call's coordinates
			// differ from the last handled ones.
			if (RecordingHelper.checkIsRecording()) {
				// Set the recorded path color
				recordedPath.setColor(-1429655388);
				Paint pPaint = recordedPath.getPaint();
				pPaint.setStrokeWidth(9);
				recordedPath.setPaint(pPaint);
				// if new lat/lng are still 0/0, don't add point
				// if the new lat/lng is the same as the former, don't add point,
				// it wasn't moved
				if (((lat != 0 || lng != 0)) && ((savedLat != lat || savedLng != lng))) {
					// Add the new point
					recordedPath.addPoint(RecordingHelper.makeRecordGeoPoint(
							RecordingHelper.getCurrentLng(),
							RecordingHelper.getCurrentLat()));
				}
				savedLat = lat;
				savedLng = lng;
				// Removing before adding moves an overlay to the end of the list. osmdroid draws
				// overlays in list order, so the one added last is drawn on top.
				if (recordedPath != null && mapView != null) {
					// Remove old path and add new one
					mapView.getOverlays().remove(recordedPath);
					mapView.getOverlays().add(recordedPath);
				}
				// If a reference path (e.g. guide) is available, draw it
				if (myPath != null && mapView != null) {
					mapView.getOverlays().remove(myPath);
					mapView.getOverlays().add(myPath);
				}
				if (anotherItemizedIconOverlay != null && mapView != null) {
					mapView.getOverlays().remove(anotherItemizedIconOverlay);
					mapView.getOverlays().add(anotherItemizedIconOverlay);
				}
				// Center the current position
				if (positionStatus > 0) {
					mapController.setCenter(RecordingHelper.makeRecordGeoPoint(
							sendLng, sendLat));
				}
			}
			// Create GeoPoint from current position
			Drawable marker = getResources().getDrawable(
					R.drawable.mapmarker_currentposition);
			int markerWidth = marker.getIntrinsicWidth();
			int markerHeight = marker.getIntrinsicHeight();
			marker.setBounds(0, markerHeight, markerWidth, 0);
			ResourceProxy resourceProxy = new DefaultResourceProxyImpl(
					getApplicationContext());
			// The marker overlay is created once with the plain position icon; later calls reuse
			// the static instance.
			if (myItemizedOverlay == null) {
				myItemizedOverlay = new ItemizedOverlayHelper(marker,
						resourceProxy);
			}
			if (mapView != null) {
				mapView.getOverlays().remove(myItemizedOverlay);
				mapView.getOverlays().add(myItemizedOverlay);
			}
			GeoPoint point1 = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			myItemizedOverlay.addItem(point1, "Standort", "Standort");
			GeoPoint point2 = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			if (!mapFirstCenter) {
				mapInitialized = true;
			}

		}
		// The follow modes recenter on the last handled position even when this call carried no
		// position, e.g. a compass update.
		if (positionStatus > 0 && savedLat != 0 && savedLng != 0) {
			GeoPoint point2 = new GeoPoint((int) (savedLat * 1E6),
					(int) (savedLng * 1E6));
			mapController.setCenter(point2);
		}
		// if we need to rotate the map, update the map orientation
		if (bearing != null && positionStatus == 2) {
			// Only mode 2 rotates. The compass receiver passes 360 minus the heading, so a heading
			// of 90 turns the map to 270.
			mapView.setMapOrientation(bearing);
			// Old markers don't change, so remove it and add a new marker with
			// the new direction
			mapView.getOverlays().remove(myItemizedOverlay);
			if (RecordingHelper.checkIsRecording()) {
				// Set the recorded path color
				recordedPath.setColor(-1429655388);
				Paint pPaint = recordedPath.getPaint();
				pPaint = recordedPath.getPaint();
				pPaint.setStrokeWidth(9);
				recordedPath.setPaint(pPaint);
				if (((lat != 0 || lng != 0)) && ((savedLat != lat || savedLng != lng))) {
					recordedPath.addPoint(RecordingHelper.makeRecordGeoPoint(
							RecordingHelper.getCurrentLng(),
							RecordingHelper.getCurrentLat()));
					savedLat = lat;
					savedLng = lng;
				}
				mapView.getOverlays().remove(recordedPath);
				mapView.getOverlays().remove(myPath);
				mapView.getOverlays().add(recordedPath);
				mapView.getOverlays().add(myPath);
				GPSService.referencePath = myPath;
				if (anotherItemizedIconOverlay != null) {
					mapView.getOverlays().remove(anotherItemizedIconOverlay);
					mapView.getOverlays().add(anotherItemizedIconOverlay);
				}				
			}
			// Draws the radius marker into a new bitmap rotated by the negative bearing about its
			// center, e.g. bearing 270 rotates the icon by -270 degrees.
			Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(),
					R.drawable.mapmarker_currentposition_radius);
			Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),
					bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bmResult);
			tempCanvas.rotate(-bearing, bmResult.getWidth() / 2,
					bmResult.getHeight() / 2);
			tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
			Drawable d = new BitmapDrawable(getResources(), bmResult);
			int markerWidth = d.getIntrinsicWidth();
			int markerHeight = d.getIntrinsicHeight();
			d.setBounds(0, markerHeight, markerWidth, 0);
			ResourceProxy resourceProxy = new DefaultResourceProxyImpl(
					getApplicationContext());
			if (myItemizedOverlay == null) {
				myItemizedOverlay = new ItemizedOverlayHelper(d, resourceProxy);
			}
			mapView.getOverlays().remove(myItemizedOverlay);
			mapView.getOverlays().add(myItemizedOverlay);
			GeoPoint point1 = new GeoPoint((int) (savedLat * 1E6),
					(int) (savedLng * 1E6));
			// Centers on the last handled position after re-adding the overlays in track, route,
			// POI, marker order.
			mapController.setCenter(point1);
			myItemizedOverlay.addItem(point1, "Standort", "Standort");
		}
		mapView.invalidate();
	}

	// Get the picture from the camera, resize and save it
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the camera result. It reads image.jpg, stores the full image in the media
		// store and derives a smaller copy; while recording, it saves that copy as a tour photo
		// with a map marker.
		try {
			// If the user took a picture and not pressed the cancel button on
			// the camera app, store it
			if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE
					&& resultCode != RESULT_CANCELED) {
				// Same path that the camera intent in onCreate was given as output.
				File file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "image.jpg");
				try {
					exif = new ExifInterface(file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bitmapOriginal = BitmapFactory.decodeFile(file
						.getAbsolutePath());
				Bitmap bitmap = bitmapOriginal;
				// Rotate if necessary
				String ori = "";
				// EXIF orientation is a numeric string: 6 means the image must be turned 90
				// degrees clockwise, 3 means 180 degrees.
				ori = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

				if (manufacturer.equals("samsung") || manufacturer.equals("sony")) {
					Matrix mat = new Matrix();
					if (Integer.valueOf(ori) == 6) {
						mat.postRotate(90);
						Bitmap.createBitmap(bitmapOriginal, 0, 0,
								bitmapOriginal.getWidth(),
								bitmapOriginal.getHeight(), mat, true);
					} else if (Integer.valueOf(ori) == 3) {
						mat.postRotate(180);
						Bitmap.createBitmap(bitmapOriginal, 0, 0,
								bitmapOriginal.getWidth(),
								bitmapOriginal.getHeight(), mat, true);
					}
				}
				long timestampPic = System.currentTimeMillis();
				Bitmap icon = bitmap;
				ContentResolver cr = getApplicationContext()
						.getContentResolver();
				// The unscaled bitmap goes to the public media store, with the tour name as title,
				// before any resizing.
				CapturePhotoUtils.insertImage(cr, icon,
						tourName, "Aufgenommen mit Rother Touren Guide");
				int orientation = getResources().getConfiguration().orientation;
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				int originalWidth = bitmap.getWidth();
				Bitmap finalBitmap = bitmap;
				// Devices whose manufacturer is neither of the two names checked: landscape images
				// are scaled to 640 wide keeping the ratio, e.g. 3264x2448 to 640x480. Portrait
				// images get height 640 and width ratio times 480, e.g. 2448x3264 to 360x640.
				if (!manufacturer.equals("samsung") && !manufacturer.equals("sony")) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						bitmapWidth = 640;
						double temp = ((double) bitmap.getHeight() / (double) bitmap
								.getWidth()) * (double) 640;
						bitmapHeight = (int) temp;
						finalBitmap = new BitmapDrawable(getResources(),
								Bitmap.createScaledBitmap(bitmap, bitmapWidth,
										bitmapHeight, true)).getBitmap();
					} else {
						bitmapHeight = 640;
						double temp = ((double) bitmap.getWidth() / (double) bitmap
								.getHeight()) * (double) 480;
						bitmapWidth = (int) temp;
						finalBitmap = new BitmapDrawable(getResources(),
								Bitmap.createScaledBitmap(bitmap, bitmapWidth,
										bitmapHeight, true)).getBitmap();
					}
				} else {
					// Rotate for portrait view if image is landscape
					Matrix mat = new Matrix();
					if (Integer.valueOf(ori) == 6) {
						mat.postRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), mat,
								true);
						bitmapHeight = 480;
						double temp = ((double) bitmap.getWidth() / (double) bitmap
								.getHeight()) * (double) 480;
						bitmapWidth = (int) temp;
						finalBitmap = new BitmapDrawable(getResources(),
								Bitmap.createScaledBitmap(bitmap, bitmapWidth,
										bitmapHeight, true)).getBitmap();
					} else if (Integer.valueOf(ori) == 3) {
						mat.postRotate(180);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), mat,
								true);
						bitmapWidth = 640;
						double temp = ((double) bitmap.getHeight() / (double) bitmap
								.getWidth()) * (double) 640;
						bitmapHeight = (int) temp;
						finalBitmap = new BitmapDrawable(getResources(),
								Bitmap.createScaledBitmap(bitmap, bitmapWidth,
										bitmapHeight, true)).getBitmap();
					}
				}
				// Outside a recording, the photo only lands in the media store. While recording,
				// it is saved under a millisecond timestamp name and announced to the media
				// scanner. It is then added as a photo record point with the current tacho values
				// and marked on the map.
				if (RecordingHelper.checkIsRecording()) {
					long timestamp = System.currentTimeMillis();
					String fileName = "rec_img_" + timestamp + ".jpg";
					FileIO.saveImage(fileName, finalBitmap, this);
					File savedIconFile = new File(
							FileIO.getFilePathToRead(fileName, this));
					Uri uri = Uri.fromFile(savedIconFile);
					Intent scanFileIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					sendBroadcast(scanFileIntent);
					RecordingHelper.addRecordPoint(
							RecordingHelper.getCurrentLng(),
							RecordingHelper.getCurrentLat(), sendAlt, fileName,
							distanceDone, distanceTotal, timeDone, timeTotal,
							tempoAverage, tempoCurrent, tempoMax, true, this);
					placePOIMarker(RecordingHelper.getCurrentLng(),
							RecordingHelper.getCurrentLat(), fileName);
				}
			}
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Adds a photo marker at the given position and rebuilds the map overlays so the new marker
	 * appears.
	 */
	private void placePOIMarker(double currentLng, double currentLat,
			String fileName) {
		try {
			// Falls back to the list stored in GPSService when this instance has none, e.g. after
			// recreation.
			if (anotherOverlayItemArray == null) {
				anotherOverlayItemArray = GPSService.storedOverlayItemArray;
			}
			// The file name is appended in step with the marker, so photo order and marker order
			// match.
			PhotoFileNames.add(fileName);
			Bitmap mergedIcon = MergeBitmap.mergeBitmap(cxt,
					R.drawable.mapview_start_end, R.drawable.i216);
			Drawable newMarker = new BitmapDrawable(getResources(), mergedIcon);
			OverlayItem olItem = new OverlayItem("Foto", "Foto", new GeoPoint(
					(int) (1E6 * currentLat), (int) (1E6 * currentLng)));
			olItem.setMarker(newMarker);
			anotherOverlayItemArray.add(olItem);
			GPSService.storedOverlayItemArray = anotherOverlayItemArray;
		} catch (Exception e) {
			Log.e("Main_Map:", "could not create live marker");
		}
		// A new overlay wraps the updated list each time. It uses MyOwnItemizedOverlay so photo
		// taps open the image viewer.
		anotherItemizedIconOverlay = new MyOwnItemizedOverlay(this,
				anotherOverlayItemArray);
		if (mapView == null) {
			mapView = (MapView) findViewById(R.id.mapview);
		}
		// Rebuilds the overlay stack in drawing order: recorded track, route, markers, then the
		// position marker on top.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(recordedPath);
		mapView.getOverlays().add(myPath);
		mapView.getOverlays().add(anotherItemizedIconOverlay);
		mapView.getOverlays().add(myItemizedOverlay);
	}

	/* Get the coordinates for the route direction arrow */
	public static double[] getArrowCoords(double point1Lng, double point1Lat,
			double point2Lng, double point2Lat) {
		// Computes a point between two positions and the compass bearing from the first position
		// to their midpoint. The interpolation weight T is always 0.5 when the points differ, so
		// x/y is the midpoint; identical points give DT = 0 and NaN for x/y. The caller in
		// onPostExecute reads only the bearing.
		double a = point1Lng;
		double b = point1Lat;
		double c = point2Lng;
		double d = point2Lat;
		double DT = Math.sqrt(Math.pow((c - a), 2) + Math.pow((d - b), 2));
		double D1 = DT / 2;
		double T = D1 / DT;
		double x = ((1 - T) * a) + (T * c);
		double y = ((1 - T) * b) + (T * d);
		System.out.println("Point C coordinates:\n  x: " + x + "\n  y: " + y);
		double result[] = new double[3];
		Location startingLocation = new Location("starting point");
		startingLocation.setLatitude(point1Lat);
		startingLocation.setLongitude(point1Lng);
		double targetLat = (point1Lat + point2Lat) / 2;
		double targetLng = (point1Lng + point2Lng) / 2;
		Location endingLocation = new Location("ending point");
		endingLocation.setLatitude(targetLat);
		endingLocation.setLongitude(targetLng);
		// transform negative bearings into the range 180-360
		float targetBearing = startingLocation.bearingTo(endingLocation);
		// bearingTo returns values from -180 to 180. Negative values are shifted into 180..360,
		// e.g. -90 becomes 180 + (180 - 90) = 270, while 0..180 pass unchanged.
		if (targetBearing >= 0 && targetBearing <= 180) {
			result[2] = (double) targetBearing;
		} else {
			result[2] = (double) (180 + (180 + targetBearing));
		}

		result[0] = (double) x;
		result[1] = (double) y;
		return result;
	}

	/**
	 * Draws the route arrow rotated by the given degrees about the center of the original image,
	 * into a canvas 15 px wider and taller. For example, a 30x30 arrow ends up in a 45x45 bitmap
	 * rotated about (15, 15).
	 */
	public Bitmap rotateArrow(float degrees) {
		Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(),
				R.drawable.mapview_routedirection);
		Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth() + 15,
				bmpOriginal.getHeight() + 15, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmResult);
		tempCanvas.rotate(degrees, bmpOriginal.getWidth() / 2,
				bmpOriginal.getHeight() / 2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
		return bmResult;
	}

	/**
	 * Draw the profile of the tour. Use the (center) coordinates of the POI to
	 * clearly show it in the chart and put a line underneath it Also insert the
	 * name of the POI and the distance
	 * 
	 * @param position
	 *            The position of the POI on the gpx-tour
	 * @param poiNumber
	 *            The position of the POI in the array
	 */
	public void drawProfile(int position, int poiNumber) {
		// Get the Min/Max values of the tour
		int[] minMax = HeightProfileHelper.getMinMax(coordsZ);
		// Crop the values to get a better view with the chart
		int[] assortedCoordsZ = new int[coordsZ.length];
		// Heights are cropped relative to the tour minimum, then resampled for drawing; the chart
		// gets the span max - min as its height range.
		int[] croppedZCoords = HeightProfileHelper.cropHeights(coordsZ,
				minMax[0]);
		// Falls back to 460 px when the display metrics cannot be read.
		int w = 460;
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			w = displaymetrics.widthPixels;
		} catch (Exception e) {
		}

		// Resize the values to fit the profile image
		int numberZCoords = coordsZ.length;
		int[] drawableZCoords = new int[numberZCoords];
		drawableZCoords = HeightProfileHelper.getAssortedCoords(
				croppedZCoords, numberZCoords);

		ImageView profilImage = (ImageView) findViewById(R.id.iv_profile);
		// ImageView.getHeight is 0 until the view has been laid out, so an early call passes 0 to
		// the drawing helper.
		int imageHeight = profilImage.getHeight();
		Bitmap bitmap = HeightProfileHelper.drawProfile(drawableZCoords,
				numberZCoords, w, minMax[1] - minMax[0], position, cxt,
				distanceAggregated, imageHeight);
		// Set the drawn bitmap
		profilImage.setImageBitmap(bitmap);

		// Top label: the helper's height factor enlarges the maximum, which is then rounded to the
		// nearest 10 m; e.g. factor 0.1 and max 1234 give 1357 and label 1360. The bottom label
		// rounds the minimum to the nearest 100 m by integer division, e.g. 873 gives 900.
		float tempMaxHeight = HeightProfileHelper.getMaxHeightFactor();
		tempMaxHeight = (1 + tempMaxHeight) * minMax[1];
		TextView maxHeightText = (TextView) findViewById(R.id.tv_mapSlidingDrawerMax);
		int temp = Math.round(tempMaxHeight);
		temp = ((temp + 5) / 10) * 10;
		maxHeightText.setText(String.valueOf(temp) + " m");
		temp = Math.round(minMax[0]); // Round min value;
		temp = ((temp + 50) / 100) * 100;
		TextView minHeightText = (TextView) findViewById(R.id.tv_mapSlidingDrawerMin);
		minHeightText.setText(String.valueOf(temp) + " m");
		TextView poiName = (TextView) findViewById(R.id.tv_poi_name);
		TextView poiDistance = (TextView) findViewById(R.id.tv_poi_distance);
		ImageView tourIcon = (ImageView) findViewById(R.id.iv_poi_icon);
		// For the last position (target), just show Start and Target icon and
		// the distance
		if (position == distanceAggregated.length - 1) {
			// Target case: under 1000 m shows 'nach 850 m'; otherwise km rounded to whole numbers,
			// e.g. 12345 m shows '12 km'. The name is fixed, so sortedPoiNames, whose last slot
			// stays empty, is not read here.
			String tempText;
			if (Math.round(distanceAggregated[position]) < 1000) {
				tempText = "nach "
						+ String.valueOf(Math.round(distanceAggregated[position]))
						+ " m";
			} else {
				tempText = String.valueOf(Math.round(distanceAggregated[position] / 1000))
						+ " km";
			}
			poiDistance.setText(tempText);
			poiName.setText("Ziel");
			tourIcon.setImageDrawable(cxt.getResources().getDrawable(
					R.drawable.locationend));
			tourIcon.setVisibility(RelativeLayout.VISIBLE);
		} else {
			// For all other positions, show the correct icon (start, target,
			// POI) and distance
			if (poiNumber > 0) {
				// POIs after the start show their route distance and zoom the map to level 16; the
				// start shows no distance.
				String tempText;
				if (Math.round(distanceAggregated[position]) < 1000) {
					tempText = "nach " + String.valueOf(Math.round(distanceAggregated[position]))
							+ " m";
				} else {
					tempText = String.valueOf(Math.round(distanceAggregated[position] / 1000))
							+ " km";
				}
				poiDistance.setText(tempText);
				mapController.setZoom(16);
			} else {
				poiDistance.setText("");
			}

			poiName.setText(sortedPoiNames[poiNumber]);
			// 9999 marks the tour overview used right after loading: the name line shows duration
			// and distance, the icon is hidden and the map zooms back to the whole route.
			if (position == 9999) {
				poiName.setText(String.valueOf(tourDuration + " " + tourDistance));
				poiDistance.setText("");

			}
			// Entry 0 is the start: start icon plus zoom to the whole route box once resultBox
			// exists.
			if (poiNumber == 0) {
				tourIcon.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.locationstart));
				tourIcon.setVisibility(RelativeLayout.VISIBLE);
				if (mapView != null && resultBox != null) {
					mapView.zoomToBoundingBox(resultBox);
				}
			} else {
				tourIcon.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.locationunselected));
				tourIcon.setVisibility(RelativeLayout.VISIBLE);
			}
			if (position == 9999) {
				tourIcon.setVisibility(RelativeLayout.INVISIBLE);
				if (mapView != null && resultBox != null) {
					mapView.zoomToBoundingBox(resultBox);
				}

			}
		}
	}

	/**
	 * Moves the slider up or down. Triggered by the strap handle of the
	 * slider.
	 */
	public void makeSlide() {
		// Moves the panel by its height minus the strap height so the strap stays visible, e.g. a
		// 400 px panel and a 60 px strap move 340 px. The animation does not keep its end state,
		// so onAnimationEnd sets the top margin to the same offset (or back to 0) and flips
		// sliderUp.
		int sliderHeight = sliderHolder.getHeight();
		TranslateAnimation slide;
		if (!sliderUp) {
			slide = new TranslateAnimation(0, 0, 0, -(sliderHeight - strapHandler
					.getHeight()));
		} else {
			slide = new TranslateAnimation(0, 0, 0, sliderHeight - strapHandler
					.getHeight());
		}
		if (!sliderUp) {
			slide = new TranslateAnimation(0, 0, 0, -(sliderHeight - strapHandler
					.getHeight()));
			slide.setDuration(500);
			slide.setFillAfter(false);
			sliderHolder.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					// The cast requires the holder's layout params to be FrameLayout params, so
					// the holder must sit in a FrameLayout.
					FrameLayout.LayoutParams head_params = (FrameLayout.LayoutParams) sliderHolder
							.getLayoutParams();
					sliderHolder.clearAnimation();
					if (!sliderUp) {
						int sliderHeight = sliderHolder.getHeight();
						head_params.setMargins(0, -(sliderHeight - strapHandler
								.getHeight()), 0, 0);
						sliderHolder.setLayoutParams(head_params);
						sliderUp = true;
					} else {
						FrameLayout.LayoutParams head_params2 = (FrameLayout.LayoutParams) sliderHolder
								.getLayoutParams();
						head_params2.setMargins(0, 0, 0, 0);
						sliderHolder.setLayoutParams(head_params2);
						sliderUp = false;
					}
				}
			});
		} else {
			slide = new TranslateAnimation(0, 0, 0, sliderHeight - strapHandler
					.getHeight());
			slide.setDuration(500);
			slide.setFillAfter(false);
			sliderHolder.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					int sliderHeight = sliderHolder.getHeight();
					FrameLayout.LayoutParams head_params = (FrameLayout.LayoutParams) sliderHolder
							.getLayoutParams();
					sliderHolder.clearAnimation();
					if (!sliderUp) {
						head_params.setMargins(0, -(sliderHeight - strapHandler
								.getHeight()), 0, 0);
						sliderHolder.setLayoutParams(head_params);
						sliderUp = true;
					} else {
						FrameLayout.LayoutParams head_params2 = (FrameLayout.LayoutParams) sliderHolder
								.getLayoutParams();
						head_params2.setMargins(0, 0, 0, 0);
						sliderHolder.setLayoutParams(head_params2);
						sliderUp = false;
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// While a recording runs, GPS stays on and the saved state is left unchanged. Otherwise
		// GPS stops, the preference is cleared and the view tree is released.
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cxt);
		spe = prefs.edit();
		if (!RecordingHelper.checkIsRecording()) {
			try {
				gps.stopUsingGPS();
			} catch (Exception e) {
				Log.e("Main_Map:", "onDestroy could not stop GPS");
			}
			spe.putBoolean("isRecording", false);
			spe.commit();
			unbindDrawables(findViewById(R.id.fl_map_activity));
			System.gc();
			finish();
		}
	}

	@Override
	public void onStop() {
		// Stops GPS on every stop, recording or not, and clears the tile memory cache; System.gc
		// is only a hint to the runtime.
		super.onStop();
		try {
			if (gps != null) {
				gps.stopUsingGPS();
			}
			if (mapView != null) {
				mapView.getTileProvider().clearTileCache();
			}
		} catch (Exception e) {
		}
		System.gc();
	}

	// Release drawable callbacks and child views recursively
	private void unbindDrawables(View view) {
		// Detaches background drawables from their views depth-first, then removes the children of
		// each group after visiting them.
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

	public void reload() {
		// Restarts this activity with the same intent; overriding the transition with 0/0 around
		// finish and start suppresses both animations.
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// On every focus change after a POI beyond the first was chosen, the map recenters on
			// it with the same 0.0015° northward shift and zoom 16. Running out of memory here
			// drops the tile cache instead.
			if (currentPoiPosition > 0) {
				GeoPoint geoPoint = new GeoPoint(
						(int) (coordYPath[positionPOI] * 1000000) + 1500,
						(int) (coordXPath[positionPOI] * 1000000));
				mapController.setCenter(geoPoint);
				mapController.setZoom(16);
			}
		} catch (OutOfMemoryError e) {
			mapView.getTileProvider().clearTileCache();
			mapView.invalidate();
		}
	}

	public long getFreeMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Converts available bytes to MiB by integer division, e.g. 104857600 bytes gives 100.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

	public void setOverviewMode() {
		// Refreshes the panel first so the found* values match the current fix, then fills the
		// chooser dialog's three previews from the same values.
		this.updateOverviewMode();
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.overview_select);
		dialog.setTitle("W\u00e4hle eine Darstellung");

		final RelativeLayout distanceSelect = (RelativeLayout) dialog
				.findViewById(R.id.rl_tacho_overview_selector);
		final RelativeLayout timeSelect = (RelativeLayout) dialog
				.findViewById(R.id.rl_time_overview_selector);
		final RelativeLayout tempoSelect = (RelativeLayout) dialog
				.findViewById(R.id.rl_tempo_overview_selector);
		final TextView selectDistanceDone = (TextView) dialog
				.findViewById(R.id.tv_overview_done);
		final TextView selectDistanceTotal = (TextView) dialog
				.findViewById(R.id.tv_overview_total);
		final TextView selectDistanceRemaining = (TextView) dialog
				.findViewById(R.id.tv_overview_remaining);
		final TextView selectTimeDone = (TextView) dialog
				.findViewById(R.id.tv_doneTime);
		final TextView selectTimeTotal = (TextView) dialog
				.findViewById(R.id.tv_totalTime);
		final TextView selectTimeRemaining = (TextView) dialog
				.findViewById(R.id.tv_remainingTime);
		final TextView selectTempoAverage = (TextView) dialog
				.findViewById(R.id.tv_averageTempo);
		final TextView selectTempoCurrent = (TextView) dialog
				.findViewById(R.id.tv_currentTempo);
		final TextView selectTempoMax = (TextView) dialog
				.findViewById(R.id.tv_maxTempo);
		// Re-reads the panel views. Each selector click writes labels into them and then calls
		// updateOverviewMode, which recomputes the values for the chosen mode.
		doneText = (TextView) findViewById(R.id.tv_done_text);
		doneValue = (TextView) findViewById(R.id.tv_overview_done);
		doneUnit = (TextView) findViewById(R.id.tv_done_unit);
		totalText = (TextView) findViewById(R.id.tv_total_text);
		totalValue = (TextView) findViewById(R.id.tv_overview_total);
		totalUnit = (TextView) findViewById(R.id.tv_total_unit);
		remainingText = (TextView) findViewById(R.id.tv_remaining_text);
		remainingValue = (TextView) findViewById(R.id.tv_overview_remaining);
		remainingUnit = (TextView) findViewById(R.id.tv_remaining_unit);
		if (GPSService.distanceDone > 0 && RecordingHelper.isRecording) {
			selectDistanceDone.setText(df1.format(GPSService.distanceDone));
		} else {
			selectDistanceDone.setText("- -");
		}
		distanceTotal = GPSService.distanceTotal;
		// Projected total in km: km done plus the reference total minus the route meters already
		// passed, e.g. 3 + (12.5 - 2800 / 1000) = 12.7.
		selectDistanceTotal.setText(df1.format(distanceDone
				+ (GPSService.referenceDistanceTotal - foundDistanceDone / 1000)));
		if (RecordingHelper.isRecording) {
			if (distanceDone > 0) {
				remainingValue
						.setText(df1.format(GPSService.referenceDistanceTotal - foundDistanceDone / 1000));
			} else {
				remainingValue.setText(df1.format(GPSService.referenceDistanceTotal));
			}
		} else {
			selectDistanceRemaining.setText("- -");
		}
		double timeDoneNew = 0;
		// Planned minutes to h:mm, e.g. 270 gives 4:30.
		int tempHoursTotal = (int) tourTimeTotal / 60;
		int tempMinutesTotal = (int) tourTimeTotal % 60;
		selectTimeTotal.setText(String.valueOf(tempHoursTotal) + ":"
				+ String.format("%02d", tempMinutesTotal));
		if ((GPSService.tempMinutes > 0 || GPSService.tempHours > 0)
				&& RecordingHelper.isRecording) {
			selectTimeDone.setText(String.valueOf(GPSService.tempHours) + ":"
					+ String.format("%02d", GPSService.tempMinutes));
			timeDoneNew = GPSService.tempHours * 60
					+ GPSService.tempMinutes;
		} else {
			doneValue.setText("- -");
		}
		// Remaining time is planned minutes minus the share at the nearest vertex, e.g. 270 - 90 =
		// 180, shown as 3:00.
		timeRemaining = (float) tourTimeTotal - foundTimeDone;
		float temp = timeRemaining;
		tempHours = (int) temp / 60;
		tempMinutes = (int) temp % 60;
		timeTotal = temp;
		if (timeRemaining > 0 && RecordingHelper.isRecording) {
			selectTimeRemaining.setText(String.valueOf(tempHours) + ":"
					+ String.format("%02d", tempMinutes));
		} else {
			remainingValue.setText("- -");
		}
		tempoAverage = GPSService.getTempoAverage();
		tempoCurrent = GPSService.getTempoCurrent();
		tempoMax = GPSService.getTempoMax();
		if (tempoAverage > 0) {
			selectTempoAverage
					.setText(String.valueOf(df1.format(tempoAverage)));
		}
		if (tempoCurrent > 0) {
			selectTempoCurrent
					.setText(String.valueOf(df1.format(tempoCurrent)));
		}
		if (tempoMax > 0) {
			selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));
		}
		// Distance mode: labels and units in km; updateOverviewMode then overwrites the values
		// with its own calculation.
		distanceSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overviewMode = 0;
				doneText.setText("Zur\u00fcckgelegt");
				if (GPSService.distanceDone > 0) {
					doneValue.setText(df1.format(GPSService.distanceDone));
				} else {
					doneValue.setText("- -");
				}
				doneUnit.setText("km");
				totalText.setText("Gesamt");
				if (distanceTotal > 0) {
					totalValue.setText(df1.format(distanceTotal / 1000));
				} else {
					totalValue.setText("- -");
				}
				totalUnit.setText("km");
				remainingText.setText("Verbleibend");
				if (distanceRemaining > 0 && RecordingHelper.isRecording) {
					remainingValue.setText(df1.format(distanceRemaining / 1000));
				} else {
					remainingValue.setText("- -");
				}
				remainingUnit.setText("km");
				updateOverviewMode();
				dialog.dismiss();
			}
		});
		// Time mode: done, planned and remaining values in h:mm, computed from the same minute
		// values as the previews.
		timeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overviewMode = 1;
				doneText.setText("Vergangen");
				totalText.setText("Gesamt");
				int tempHoursTotal = (int) tourTimeTotal / 60;
				int tempMinutesTotal = (int) tourTimeTotal % 60;
				totalValue.setText(String.valueOf(tempHoursTotal) + ":"
						+ String.format("%02d", tempMinutesTotal));
				if (GPSService.tempMinutes > 0 && RecordingHelper.isRecording) {
					doneValue.setText(String.valueOf(GPSService.tempHours) + ":"
							+ String.format("%02d", GPSService.tempMinutes));
				} else {
					doneValue.setText("- -");
				}
				doneUnit.setText("h");
				totalUnit.setText("h");
				remainingText.setText("Verbleibend");
				timeRemaining = (float) tourTimeTotal - foundTimeDone;
				float temp = timeRemaining;
				tempHours = (int) temp / 60;
				tempMinutes = (int) temp % 60;
				timeTotal = temp;
				if (timeRemaining > 0 && RecordingHelper.isRecording) {
					remainingValue.setText(String.valueOf(tempHours) + ":"
							+ String.format("%02d", tempMinutes));
				} else {
					remainingValue.setText("- -");
				}
				remainingUnit.setText("h");
				updateOverviewMode();
				dialog.dismiss();
			}
		});
		// Tempo mode: average, current and maximum in km/h, also copied into the dialog previews.
		tempoSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overviewMode = 2;
				doneText.setText("Duchschnitt");
				if (tempoAverage > 0) {
					doneValue.setText(String.valueOf(df1.format(tempoAverage)));
					selectTempoAverage.setText(String.valueOf(df1.format(tempoAverage)));
				} else {
					doneValue.setText("- -");
				}
				doneUnit.setText("km/h");
				totalText.setText("Aktuell");
				if (tempoCurrent > 0) {
					totalValue.setText(String.valueOf(df1.format(tempoCurrent)));
					selectTempoCurrent.setText(String.valueOf(df1.format(tempoCurrent)));
				} else {
					totalValue.setText("- -");
				}
				totalUnit.setText("km/h");
				remainingText.setText("Maximal");
				if (tempoMax > 0) {
					remainingValue.setText(String.valueOf(df1.format(tempoMax)));
					selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));
				} else {
					remainingValue.setText("- -");
				}
				remainingUnit.setText("km/h");
				updateOverviewMode();
				dialog.dismiss();
			}
		});
		ImageView progressDistance = (ImageView) dialog
				.findViewById(R.id.iv_progress_filled_holder);
		ImageView progressTime = (ImageView) dialog
				.findViewById(R.id.ImageView01);
		ImageView progressTempo = (ImageView) dialog
				.findViewById(R.id.ImageView03);
		// Distance progress compares GPSService's km done with the projected total, time compares
		// elapsed with planned minutes, and tempo compares current with maximum. The dialog uses
		// setProgressAfterLayout, while the panel uses setProgress.
		double currentDistance = distanceDone
				+ (GPSService.referenceDistanceTotal - foundDistanceDone / 1000);
		int progress = ProgressImage.getProgressPercent(GPSService.distanceDone,
				currentDistance);
		ProgressImage.setProgressAfterLayout(this, progressDistance, progress);
		progress = ProgressImage.getProgressPercent(timeDoneNew, tourTimeTotal);
		ProgressImage.setProgressAfterLayout(this, progressTime, progress);
		progress = ProgressImage.getProgressPercent(tempoCurrent, tempoMax);
		ProgressImage.setProgressAfterLayout(this, progressTempo, progress);
		dialog.show();
	}

	public void updateOverviewMode() {
		// The nearest-vertex search runs first because the remaining values derive from
		// foundDistanceDone and foundTimeDone; it matches against sendLat/sendLng.
		Location currentLoc = GPSService.deliverLocation();
		findClosestPointReference(currentLoc);
		if (overviewMode == 0) {
			doneText.setText("Zur\u00fcckgelegt");
			if (GPSService.distanceDone > 0 && RecordingHelper.isRecording) {
				doneValue.setText(df1.format(GPSService.distanceDone));
			} else {
				doneValue.setText("- -");
			}
			doneUnit.setText("km");
			totalText.setText("Gesamt");
			// Planned total and remaining meters come from GPSService and the nearest vertex; the
			// texts below use the km-based reference total instead.
			distanceTotal = GPSService.getDistanceTotal();
			distanceRemaining = distanceTotal - foundDistanceDone;
			if (distanceTotal > 0) {
				totalValue
						.setText(df1.format(distanceDone
								+ (GPSService.referenceDistanceTotal - foundDistanceDone / 1000)));
			} else {
				totalValue.setText("- -");
			}
			totalUnit.setText("km");
			remainingText.setText("Verbleibend");
			double d = distanceTotal - GPSService.distanceDone;
			// distanceDone takes GPSService's value only when it is positive.
			if (GPSService.getDistanceDone() > 0) {
				distanceDone = GPSService.getDistanceDone();
			}
			if (distanceDone > 0) {
				remainingValue
						.setText(df1.format(GPSService.referenceDistanceTotal
								- foundDistanceDone / 1000));
			} else {
				remainingValue.setText(df1
						.format(GPSService.referenceDistanceTotal));
			}
			remainingUnit.setText("km");
			// Progress of km done against the projected total, e.g. 3 of 12.7 km.
			int progress = ProgressImage.getProgressPercent(distanceDone,
					distanceDone
							+ (GPSService.referenceDistanceTotal - foundDistanceDone / 1000));
			ProgressImage.setProgress(this, progressImage, progress);
		} else if (overviewMode == 1) {
			doneText.setText("Vergangen");
			if (GPSService.tempMinutes > 0 && RecordingHelper.isRecording) {
				doneValue.setText(String.valueOf(GPSService.tempHours) + ":"
						+ String.format("%02d", GPSService.tempMinutes));
			} else {
				doneValue.setText("- -");
			}
			int tempHoursTotal = (int) this.tourTimeTotal / 60;
			int tempMinutesTotal = (int) this.tourTimeTotal % 60;
			totalValue.setText(String.valueOf(tempHoursTotal) + ":"
					+ String.format("%02d", tempMinutesTotal));
			doneUnit.setText("h");
			totalUnit.setText("h");
			remainingText.setText("Verbleibend");
			try {
				// Rewrites tourDuration in place, e.g. '4:30h' to '4.30'. Later readers of the
				// field, such as the overview text in drawProfile, see that form.
				tourDuration = tourDuration.split("h")[0];
				tourDuration = tourDuration.replace(":", ".");
			} catch (Exception e) {
			}
			timeRemaining = (float) tourTimeTotal - foundTimeDone;
			float temp = timeRemaining;
			tempHours = (int) temp / 60;
			tempMinutes = (int) temp % 60;
			timeTotal = temp;
			if (timeRemaining > 0) {
				remainingValue.setText(String.valueOf(tempHours) + ":"
						+ String.format("%02d", tempMinutes));
			} else {
				remainingValue.setText("- -");
			}
			remainingUnit.setText("h");
			// Elapsed h:mm back to minutes against the planned minutes, e.g. 1:15 of 270 gives 75
			// of 270.
			int progress = ProgressImage
					.getProgressPercent((GPSService.tempHours * 60)
							+ GPSService.tempMinutes, tourTimeTotal);
			ProgressImage.setProgress(this, progressImage, progress);
		} else if (overviewMode == 2) {
			doneText.setText("Duchschnitt");
			// Tempo values are pulled from GPSService rather than from the fields set by the
			// interval receiver, and shown with df2.
			tempoAverage = GPSService.getTempoAverage();
			if (tempoAverage > 0) {
				doneValue.setText(String.valueOf(df2.format(tempoAverage)));
			} else {
				doneValue.setText("- -");
			}
			doneUnit.setText("km/h");
			totalText.setText("Aktuell");
			tempoCurrent = GPSService.getTempoCurrent();
			if (tempoCurrent > 0) {
				totalValue.setText(String.valueOf(df2.format(tempoCurrent)));
			} else {
				totalValue.setText("- -");
			}
			totalUnit.setText("km/h");
			remainingText.setText("Maximal");
			tempoMax = GPSService.getTempoMax();
			if (tempoMax > 0) {
				remainingValue.setText(String.valueOf(df2.format(tempoMax)));
			} else {
				remainingValue.setText("- -");
			}
			remainingUnit.setText("km/h");
			int progress = ProgressImage.getProgressPercent(tempoCurrent,
					tempoMax);
			ProgressImage.setProgress(this, progressImage, progress);
		}
	}

	public void recordingDialog() {
		// Shown while recording: stop leads to naming and saving or deleting, pause saves a
		// temporary copy, cancel closes.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.recording_dialog);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		RelativeLayout recordingStop = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_stopRecording);
		RelativeLayout recordingPause = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_pauseRecording);
		RelativeLayout recordingCancel = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_cancelRecording);
		recordingStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog2 = new Dialog(TourMap_Activity.this);
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.save_recording_dialog);
				Window window = dialog2.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				final EditText tournameEdit = (EditText) dialog2
						.findViewById(R.id.editTextSaveTour);
				RelativeLayout saveTour = (RelativeLayout) dialog2
						.findViewById(R.id.rl_dialog_save_tour);
				RelativeLayout saveTourCancel = (RelativeLayout) dialog2
						.findViewById(R.id.rl_dialog_save_cancel);
				saveTour.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String temp = tournameEdit.getText().toString();
						// Stores the name in Main_Map_Activity's static field, while the
						// preference below still receives this activity's tourName field.
						Main_Map_Activity.tourName = temp;
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(cxt);
						spe = prefs.edit();
						spe.putString("tourName", tourName);
						spe.commit();
						if (temp == null || temp.isEmpty()) {
							temp = "tour";
						}
						temp = temp.replaceAll("[^\\w\\s]", "");
						boolean response = RecordingHelper.saveTourRecording(
								temp, distanceDone,
								GPSService.timeDone, TourMap_Activity.this);
						if (response == false) {
							dialog2.dismiss();
							builder.setTitle("Speichern nicht m\u00f6glich");
							builder.setMessage("Deine Strecke ist zu kurz zum Speichern.");
							builder.setCancelable(false);
							builder.setPositiveButton("JA",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {
							// After a successful save, the upload runs in the background with the
							// cleaned name; its result is not used.
							new uploadTask().execute(temp);
							RecordingHelper.setIsRecording(false, cxt);
							final Drawable background = getResources()
									.getDrawable(R.drawable.button_green_rounded);
							btnRecording.setBackgroundDrawable(background);
							btnRecording.setText("Los geht's");
							dialog2.dismiss();
							showSaveSuccess();
						}
					}
				});
				// Deleting ends the recording and redraws only POIs and route.
				saveTourCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog2.dismiss();
						builder.setMessage("Aufnahme l\u00f6schen?");
						builder.setCancelable(true);
						builder.setPositiveButton("JA",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										RecordingHelper.stopRecording(cxt);
										RecordingHelper.setIsRecording(false, cxt);
										final Drawable background = getResources()
												.getDrawable(
														R.drawable.button_green_rounded);
										btnRecording
												.setBackgroundDrawable(background);
										btnRecording.setText("Los geht's");
										GPSService.clearOverlays(cxt);
										mapView.getOverlays().clear();
										if (anotherItemizedIconOverlay != null) {
											mapView.getOverlays()
													.add(anotherItemizedIconOverlay);
										}
										if (myPath != null) {
											mapView.getOverlays().remove(myPath);
											mapView.getOverlays().add(myPath);
										}
										mapView.invalidate();
										dialog.cancel();
									}
								});
						builder.setNegativeButton("Abbrechen",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
				dialog.dismiss();
				dialog2.show();
			}
		});
		// Pausing clears the recording flag, sets paused and writes the temporary recording that
		// resume or onResume can load again.
		recordingPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordingHelper.setIsRecording(false, cxt);
				RecordingHelper.setIsPaused(true, cxt);
				final Drawable background = getResources().getDrawable(
						R.drawable.button_green_rounded);
				btnRecording.setBackgroundDrawable(background);
				btnRecording.setText("Los geht's");
				RecordingHelper.saveTempTourRecording(TourMap_Activity.this);
				dialog.dismiss();
			}
		});
		recordingCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showSaveSuccess() {
		// Confirming clears all overlays and the stored overlays in GPSService, then puts back
		// only the POI markers and the route.
		builder.setMessage("Deine Tour wird gesichert. Danach findest Du sie im 'Album' in 'Mein Rother'");
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mapView.getOverlays().clear();
				GPSService.clearOverlays(cxt);
				if (anotherItemizedIconOverlay != null) {
					mapView.getOverlays().add(anotherItemizedIconOverlay);
				}
				if (myPath != null) {
					mapView.getOverlays().remove(myPath);
					mapView.getOverlays().add(myPath);
				}
				mapView.invalidate();
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps markers, recorded path, position overlay and photo names in GPSService, and writes
		// the temporary recording while one runs. It also stores the three keys that onCreate
		// reads back. Failures inside are logged and dropped.
		super.onSaveInstanceState(outState);
		try {
			GPSService.storeOverlays(anotherOverlayItemArray, recordedPath,
					myItemizedOverlay, PhotoFileNames);
			if (RecordingHelper.checkIsRecording()) {
				RecordingHelper.saveTempTourRecording(this);
			}
			if (recordingStartTimestamp != null) {
				outState.putLong("recordingStartTimestamp",
						recordingStartTimestamp);
			}
			outState.putBoolean("isRecording",
					RecordingHelper.checkIsRecording());
			outState.putStringArrayList("photoFileNames", PhotoFileNames);
		} catch (Exception e) {
			Log.e("Save isRecording", e.toString());
		}
	}

	@Override
	protected void onResume() {
		// Position source in order: the location held by GPSService, its last known location, then
		// RecordingHelper's current coordinates.
		Location userLocation = null;
		if (GPSService.location != null) {
			userLocation = GPSService.location;
		} else {
			userLocation = GPSService.getLastLocation();
		}

		GeoPoint userPoint = null;
		if (userLocation != null) {
			userPoint = new GeoPoint((int) (userLocation.getLatitude() * 1E6),
					(int) (userLocation.getLongitude() * 1E6));
		} else {
			userPoint = RecordingHelper.makeRecordGeoPoint(
					RecordingHelper.getCurrentLng(),
					RecordingHelper.getCurrentLat());
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cxt);
		savedIsRecording = prefs.getBoolean("isRecording", false);
		boolean isPaused = prefs.getBoolean("isPaused", false);
		// A recording that was running but not paused is restored: tour data from memory or the
		// temporary file, track from the path sources, markers from the stored list, then the
		// reference route and the last position. Otherwise only the stored map center and zoom are
		// applied.
		if (savedIsRecording && isPaused == false) {
			if (GPSService.getStoredTour() != null) {
				RecordingHelper.setRecordedTour(GPSService.getStoredTour());
			} else {
				RecordingHelper.loadTempTourRecording(cxt);
			}
			RecordingHelper.setIsRecording(true, cxt);
			Drawable background = getResources().getDrawable(
					R.drawable.button_red_rounded);
			btnRecording.setBackgroundDrawable(background);
			btnRecording.setText("Aufnahme Anhalten");
			GeoPoint lastSavedPoint = RecordingHelper.lastSavedPoint;
			// Path sources in order: this field, GPSService.storedPath, GPSService.getPath, then
			// RecordingHelper's loaded path.
			if (recordedPath == null) {
				recordedPath = GPSService.storedPath;
			}
			if (recordedPath == null) {
				if (GPSService.getPath(cxt) != null) {
					recordedPath = GPSService.getPath(cxt);
				} else {
					recordedPath = RecordingHelper.getLoadedPath();
				}
				if (mapController != null && lastSavedPoint != null) {
					mapController.setCenter(lastSavedPoint);
				}
			}
			if (anotherOverlayItemArray == null) {
				anotherOverlayItemArray = GPSService.storedOverlayItemArray;
			}
			MyOwnItemizedOverlay overlay = null;
			if (anotherOverlayItemArray != null) {
				overlay = new MyOwnItemizedOverlay(this, anotherOverlayItemArray);
			}
			if (mapView != null) {
				mapView.getOverlays().clear();
				if (recordedPath != null) {
					mapView.getOverlays().add(recordedPath);
				}
				if (overlay != null) {
					mapView.getOverlays().add(overlay);
				}
			}
			if (PhotoFileNames == null) {
				PhotoFileNames = GPSService.storedPhotoFileNames;
			}
			if (mapController != null && userPoint != null
					&& !RecordingHelper.isRecording) {
				mapController.setCenter(userPoint);
			}
			if (GPSService.referencePath != null) {
				myPath = GPSService.referencePath;
				if (myPath != null && mapView != null) {
					mapView.getOverlays().add(myPath);
				}
			}
			// Prefers the last fix GPSService remembers; both of its coordinates must be nonzero.
			if (mapView != null && GPSService.sendLatOld != 0
					&& GPSService.sendLngOld != 0) {
				updateMap(GPSService.sendLatOld, GPSService.sendLngOld, null);
			} else if (mapView != null && userLocation != null) {
				updateMap(userLocation.getLatitude(),
						userLocation.getLongitude(), null);
			}
			if (mapController != null && GPSService.storedZoomLevel > 0) {
				mapController.setZoom(GPSService.storedZoomLevel);
			}
		} else {
			if (mapController != null) {
				if (GPSService.mapCenter != null) {
					mapController.setCenter(GPSService.mapCenter);
				}
				if (mapController != null && GPSService.storedZoomLevel > 0) {
					mapController.setZoom(GPSService.storedZoomLevel);
				}
			}
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Hides the map entry.
		menu.findItem(R.id.menu_karte).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
			// Exiting during a recording asks first. Confirming ends the recording, clears
			// overlays and returns to Main_Activity with CLEAR_TOP and the 'Exit me' extra, the
			// same as exiting without a recording.
			if (RecordingHelper.checkIsRecording()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						cxt);
				alertDialogBuilder.setTitle("Aufnahme verlassen");
				alertDialogBuilder
						.setMessage("Willst Du die Aufzeichnung wirklich verlassen?")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface alertdialog, int id) {
										alertdialog.cancel();
										RecordingHelper.stopRecording(cxt);
										RecordingHelper.setIsPaused(false, cxt);
										final Drawable background = getResources()
												.getDrawable(
														R.drawable.button_green_rounded);
										btnRecording
												.setBackgroundDrawable(background);
										btnRecording.setText("Los geht's");
										GPSService.clearOverlays(cxt);
										mapView.getOverlays().remove(myItemizedOverlay);
										mapView.getOverlays().remove(recordedPath);
										mapView.getOverlays().clear();
										final Intent intent = new Intent(cxt,
												Main_Activity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("Exit me", true);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton(
								"Abbruch",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface alertdialog, int id) {
										alertdialog.cancel();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				final Intent intent = new Intent(cxt, Main_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Exit me", true);
				startActivity(intent);
				finish();
			}
			break;
		}
		// Returns false for every item, including handled ones.
		return false;
	}

	public boolean checkDistanceTour() {
		// True when any route vertex lies within 15 km of the last network location; the loop
		// checks every vertex even after a match. No network location, or any exception, gives
		// false.
		boolean isNear = false;
		try {
			LocationManager locationManager = (LocationManager) cxt
					.getSystemService(Context.LOCATION_SERVICE);
			Location userLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (userLocation != null) {
				float[] calculatedDistance = new float[3];
				for (int i = 0; i < this.coordXPath.length; i++) {
					Location.distanceBetween(userLocation.getLatitude(),
							userLocation.getLongitude(), coordYPath[i],
							coordXPath[i], calculatedDistance);
					if (calculatedDistance[0] < 15000) {
						isNear = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("checkDistanceTour", e.toString());
		}
		return isNear;
	}

	public GeoPoint findClosestPoint(Location userLocation) {
		// Linear search for the route vertex nearest to the given location; returns null when the
		// path is empty.
		GeoPoint foundGeo = null;
		double closestDistance = 9999999;
		float[] calculatedDistance = new float[3];
		for (int c = 0; c < this.coordXPath.length; c++) {
			Location.distanceBetween(coordYPath[c], coordXPath[c],
					userLocation.getLatitude(), userLocation.getLongitude(),
					calculatedDistance);
			if (calculatedDistance[0] < closestDistance) {
				closestDistance = calculatedDistance[0];
				foundGeo = RecordingHelper.makeRecordGeoPoint(coordYPath[c],
						coordXPath[c]);
			}
		}
		return foundGeo;
	}

	public void enableOrientationListener() {
		// The listener is created once and reused. getOrientation gives the display rotation, held
		// in width. For rotation 0, sensor angles 225–314 map to constant 2, 135–224 to 4, 46–134
		// to 1, and all others, including -1 for a flat device, to 3. Other rotations use a
		// shifted mapping. An angle of exactly 45 changes nothing.
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(cxt,
					SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					int mOrientation = TourMap_Activity.this.mOrientation;
					int width = TourMap_Activity.this.getWindowManager()
							.getDefaultDisplay().getOrientation();
					if (width == 0) {
						if (orientation < 315 && orientation >= 45) {
							if (orientation < 315 && orientation >= 225) {
								if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
									TourMap_Activity.this.mOrientation = ORIENTATION_PORTRAIT_INVERTED;
								}
							} else if (orientation < 225 && orientation >= 135) {
								if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
									TourMap_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
								}
							} else if (orientation < 135 && orientation > 45) {
								if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
									TourMap_Activity.this.mOrientation = ORIENTATION_PORTRAIT_NORMAL;
								}
							}
						} else if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
							TourMap_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
						}
					} else {
						if (orientation < 315 && orientation >= 45) {
							if (orientation < 315 && orientation >= 225) {
								if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
									TourMap_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
								}
							} else if (orientation < 225 && orientation >= 135) {
								if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
									TourMap_Activity.this.mOrientation = ORIENTATION_PORTRAIT_INVERTED;
								}
							} else if (orientation < 135 && orientation > 45) {
								if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
									TourMap_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
								}
							}
						} else if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
							TourMap_Activity.this.mOrientation = ORIENTATION_PORTRAIT_NORMAL;
						}
					}
				}
			};
		}
		// Only enabled when the device can report orientation.
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	public void disableOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

	public void findClosestPointReference(Location userLocation) {
		// Finds the route vertex nearest to sendLat/sendLng among those more than 0 and under 750
		// m away. foundTimeDone is the planned time scaled by the vertex's position in the path,
		// e.g. vertex 250 of 1000 in a 270-minute tour gives 67.5. Without a vertex in range, all
		// three results stay 0.
		double closestDistance = 9999999;
		float[] calculatedDistance = new float[3];
		foundDistance = 0;
		foundDistanceDone = 0;
		foundTimeDone = 0;
		// distanceTotal becomes the route length in meters from the last cumulative entry, which
		// requires the path to have loaded.
		distanceTotal = distanceAggregated[distanceAggregated.length - 1];
		for (int c = 0; c < this.coordXPath.length; c++) {
			Location.distanceBetween(coordYPath[c], coordXPath[c], sendLat,
					sendLng, calculatedDistance);
			if (calculatedDistance[0] < closestDistance
					&& calculatedDistance[0] > 0 && calculatedDistance[0] < 750) {
				closestDistance = calculatedDistance[0];
				foundDistance = closestDistance;
				foundDistanceDone = distanceAggregated[c];
				String durationTemp = tourDuration.split("h")[0];
				durationTemp = durationTemp.replace(":", ".");
				float percent = (float) c / this.coordXPath.length;
				foundTimeDone = (float) tourTimeTotal * percent;
			}
		}
	}

	public void findClosestPointFromMainMap(Location userLocation) {
		// Same nearest search over GPSService.referenceTour rows held as strings. Column 1 is
		// passed as latitude and column 0 as longitude; column 4 gives the distance done and
		// column 6 the time done at that point.
		ArrayList<ArrayList<String>> referenceTour = GPSService.referenceTour;
		double closestDistance = 9999999;
		float[] calculatedDistance = new float[3];
		foundDistance = 0;
		foundDistanceDone = 0;
		foundTimeDone = 0;
		for (int c = 0; c < referenceTour.size(); c++) {
			Object tempLat = referenceTour.get(c).get(0);
			Object tempLng = referenceTour.get(c).get(1);
			Object tempDistDone = referenceTour.get(c).get(4);
			Object tempTimeDone = referenceTour.get(c).get(6);
			String latString = tempLat.toString();
			String lngString = tempLng.toString();
			String distDoneString = tempDistDone.toString();
			String timeDoneString = tempTimeDone.toString();
			Location.distanceBetween(Double.valueOf(lngString),
					Double.valueOf(latString), sendLat, sendLng,
					calculatedDistance);
			if (calculatedDistance[0] < closestDistance
					&& calculatedDistance[0] > 0 && calculatedDistance[0] < 750) {
				closestDistance = calculatedDistance[0];
				foundDistance = closestDistance;
				foundDistanceDone = Double.parseDouble(distDoneString);
				foundTimeDone = Float.parseFloat(timeDoneString);
			}
		}
	}

	/**
	 * Marker overlay used once photos have been added: taps on POI indices open POI details, taps
	 * beyond them open the photo viewer.
	 */
	public class MyOwnItemizedOverlay extends
			ItemizedIconOverlay<OverlayItem> {
		protected Context mContext;

		public MyOwnItemizedOverlay(Context context, List<OverlayItem> aList) {
			// The gesture listener declines all events; taps are handled by overriding
			// onSingleTapUpHelper instead.
			super(context, aList,
					new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
						public boolean onItemSingleTapUp(final int index,
								final OverlayItem item) {
							return false;
						}

						public boolean onItemLongPress(final int index,
								final OverlayItem item) {
							return false;
						}
					});
			this.mContext = context;
		}

		@Override
		protected boolean onSingleTapUpHelper(final int index,
				final OverlayItem item, MapView mapView) {
			final Intent imageViewer = new Intent(getBaseContext(),
					Single_Image_View_Activity.class);
			// Photos are the last items in the list, so index minus list size plus photo count
			// gives the photo's slot: with 18 items and 3 photos, index 16 maps to 16 - 18 + 3 =
			// 1. Arrow markers also fall in this branch but map to negative slots and are ignored.
			if (index >= idPOI.length) { // only for the photos, not for the tour
											// points
				int photoNumber = 0;
				if (PhotoFileNames != null) {
					photoNumber = PhotoFileNames.size();
				}
				int position = ((index - anotherOverlayItemArray.size()) + photoNumber);
				if (position < PhotoFileNames.size() && position >= 0) {
					imageViewer.putExtra("imgFileName",
							PhotoFileNames.get(position));
					startActivity(imageViewer);
				}
			} else {
				// For POIs the overlay index is the POI index, since POI markers were added first
				// and in POI order; the POI name travels under the 'tourName' key.
				Intent poiDetails = new Intent(getBaseContext(),
						POIDetails_Activity.class);
				poiDetails.putExtra("poiID", idPOI[index]);
				poiDetails.putExtra("tourID", tourID);
				poiDetails.putExtra("tourName", namePOI[index]);
				startActivity(poiDetails);
			}
			return true;
		}
	}

	/**
	 * Uploads the saved recording by its cleaned file name in the background; the returned ID is
	 * dropped in onPostExecute.
	 */
	private class uploadTask extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
		}

		protected void onPostExecute(final String tourID) {
			// NOP
		}

		@Override
		protected String doInBackground(final String... params) {
			String filename = params[0];
			String tourID = UploadTourHelper.uploadTour(cxt, filename);
			return tourID;
		}
	}

	/**
	 * Toggles the slider on a mostly vertical fling in either direction. More than 250 px sideways
	 * is ignored; otherwise over 120 px of vertical travel at over 200 px/s triggers makeSlide.
	 * Returns false, so the fling is not consumed.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) { // too far
																// off a vertical
																// swipe
				} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					makeSlide();
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					makeSlide();
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Loads one tour. doInBackground fetches the map pack reference, POIs and route x/y;
	 * onPostExecute runs on the UI thread and builds the whole map from those arrays.
	 */
	private class getRestful extends AsyncTask<String, Integer, Boolean> {
		/**
		 * POI category per POI, filled in doInBackground; a category selects the marker icon and
		 * enables snapping to the route.
		 */
		String[] iconPOI;
		public boolean success = true;

		@Override
		protected void onPreExecute() {
			try {
				// The progress dialog stays up until onPostExecute dismisses it at the end of the
				// success path.
				progressDialog = ProgressDialog.show(TourMap_Activity.this, null,
						"Bitte warten...lade Kartendaten", true);
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful geometry download counts as success; otherwise the user sees the
			// connection message and the activity finishes.
			if (result && (result != null)) {
				JSONArray resultPath = null;
				try {
					// The geometry is requested again on the UI thread, this time also reading z
					// heights, and replaces the arrays from the background step.
					resultPath = RestClientGet.getJSON(
							"http://www.tourservice.example/service/v005/routes/"
									+ tourID + "/geometry/?srid=4326", cxt);
				} catch (Exception e) {
				}
				try {
					if (resultPath != null) {
						coordXPath = new double[resultPath.length()];
						coordYPath = new double[resultPath.length()];
						coordsZ = new int[resultPath.length()];
						// try to extract every x/y/z coordinate
						for (int i = 0; i < resultPath.length(); i++) {
							try {
								JSONObject json_pathData = resultPath
										.getJSONObject(i);
								if (json_pathData.has("x")) {
									coordXPath[i] = Double.valueOf(json_pathData
											.getString("x"));
								}
								if (json_pathData.has("y")) {
									coordYPath[i] = Double.valueOf(json_pathData
											.getString("y"));
								}
								if (json_pathData.has("z")) {
									coordsZ[i] = (int) Double
											.parseDouble(json_pathData
													.getString("z"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Strap gestures are only enabled when geometry arrived.
						strapHandler.setOnTouchListener(gestureListener);
						strapHandler.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								makeSlide();
							}
						});
					}
					success = true;
				} catch (java.lang.OutOfMemoryError e) {
					// Running out of memory while parsing marks the load as failed and finishes
					// the activity. The remaining setup below still runs, and the failed flag
					// later clears the tile cache.
					success = false;
					TourMap_Activity.this.finish();
				}
				// mapRessourceUrl was extracted in doInBackground; DownloadPackage fetches that
				// pack unless it already exists.
				TilepackDownloader.checkConnection(cxt);
				TilepackDownloader.generateZipName(mapRessourceUrl);
				DownloadPackage mOfflineDownloadTask = new DownloadPackage();
				mOfflineDownloadTask.execute(mapRessourceUrl);
				try {
					DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
					if (dm.densityDpi > 120 && dm.densityDpi > 160) {
						int densityDpi = dm.densityDpi;
					}
				} catch (Exception e) {
				}
				if (getFreeMemory() < 50) {
				}
				// Load a new Map and show POI and Path
				float scale = baseContext.getResources().getDisplayMetrics().density;
				int newScale = (int) (256 * scale);
				XYTileSource freemap = new XYTileSource("kmt", 11, 16,
						newScale, ".png", CustomTileSource.TILE_URL);
				LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				mapView = (MapView) findViewById(R.id.mapview);
				mapView.setTileSource(freemap);
				// Zoom and scroll events store the zoom level and center in GPSService, which
				// onResume applies when no recording is restored.
				mapView.setMapListener(new MapListener() {
					public boolean onZoom(final ZoomEvent event) {
						GPSService.storedZoomLevel = event.getZoomLevel();
						mapView.getMapCenter();
						return false;
					}

					public boolean onScroll(final ScrollEvent event) {
						GPSService.mapCenter = mapView.getMapCenter();
						return false;
					}
				});
				mapView.setBuiltInZoomControls(false);
				mapView.setMultiTouchControls(true);
				mapView.setEnabled(true);
				mapController = mapView.getController();
				// Show POI if available
				preSortPoi[1] = new String[namePOI.length];
				preSortPoi[2] = new String[namePOI.length];
				String[][] temp = new String[2][namePOI.length];
				anotherOverlayItemArray = new ArrayList<OverlayItem>();
				if (namePOI != null) {
					for (int i = 0; i < namePOI.length; i++) {
						try {
							Drawable newMarker;
							double closestDistance;
							int closestCounter;
							// POIs with a category are matched to their nearest route vertex by a
							// linear scan and moved onto it when closer than 8 m.
							if(iconPOI[i] != null) {
								closestDistance = 9999999;
								closestCounter = 0;
								float[] calculatedDistance = new float[3];
								for (int i2 = 0; i2 < coordXPath.length; i2++) {
									Location.distanceBetween(coordYPath[i2],
											coordXPath[i2], coordYPoi[i],
											coordXPoi[i], calculatedDistance);
									if (calculatedDistance[0] < closestDistance) {
										closestDistance = calculatedDistance[0];
										closestCounter = i2;
									}
								}
								if (closestDistance < (double) 8) {
									coordYPoi[i] = coordYPath[closestCounter];
									coordXPoi[i] = coordXPath[closestCounter];
								}
								// Pads the vertex index to four digits so the later string sort
								// follows route order: 7 → '0007', 42 → '0042', 315 → '0315'.
								// Indices of 10000 and more stay unpadded, and from there string
								// order and numeric order can differ.
								if (closestCounter < (int) 10) {
									temp[0][i] = "000" + closestCounter;
								} else if (closestCounter < (int) 100) {
									temp[0][i] = "00" + closestCounter;
								} else if (closestCounter < (int) 1000) {
									temp[0][i] = ("0" + closestCounter);
								} else {
									temp[0][i] = (String.valueOf(closestCounter));
								}
								temp[1][i] = namePOI[i];
								// Marker icon resource named 'i' plus the category; getIdentifier
								// returns 0 when no such drawable exists.
								int resID = getResources()
										.getIdentifier(
												"i" + iconPOI[i],
												"drawable",
												cxt.getPackageName());
								Bitmap mergedIcon = MergeBitmap
										.mergeBitmap(cxt,
												R.drawable.mapview_start_end,
												resID);
								newMarker = (Drawable) new BitmapDrawable(
										getResources(), mergedIcon);
							} else {
								newMarker = (Drawable) cxt
										.getResources().getDrawable(
												R.drawable.mapview_start_end);
								closestDistance = 9999999;
								closestCounter = 0;
								float[] calculatedDistance = new float[3];
								for (int i2 = 0; i2 < coordXPath.length; i2++) {
									Location.distanceBetween(coordYPath[i2],
											coordXPath[i2], coordYPoi[i],
											coordXPoi[i], calculatedDistance);
									if (calculatedDistance[0] < closestDistance) {
										closestDistance = calculatedDistance[0];
										closestCounter = i2;
									}
								}
								if (closestCounter < (int) 10) {
									temp[0][i] = ("000" + closestCounter);
								} else if (closestCounter < (int) 100) {
									temp[0][i] = ("00" + closestCounter);
								} else if (closestCounter < (int) 1000) {
									temp[0][i] = ("0" + closestCounter);
								} else {
									temp[0][i] = (String.valueOf(closestCounter));
								}
								temp[1][i] = (namePOI[i]);
							}
							// POI markers are added first and in POI order, so overlay index
							// equals POI index in both tap handlers.
							OverlayItem olItem = new OverlayItem(namePOI[i],
									namePOI[i], new GeoPoint(
											(int) (coordYPoi[i] * 1E6),
											(int) (coordXPoi[i] * 1E6)));
							olItem.setMarker(newMarker);
							anotherOverlayItemArray.add(olItem);
						} catch (OutOfMemoryError e) {
						}
					}
					// Stored so a recording started later can begin with these markers.
					GPSService.storedOriginalOverlayItemArray = anotherOverlayItemArray;
					String[][] temp2 = new String[2][temp[0].length];
					// The rows returned by the sort helper are read as [padded vertex index, name]
					// and fill preSortPoi rows 1 and 2.
					temp2 = HeightProfileHelper.sortListString(temp, 0, 1);
					for (int ii = 0; ii < temp2.length; ii++) {
						preSortPoi[1][ii] = String.valueOf(temp2[ii][0]);
						preSortPoi[2][ii] = String.valueOf(temp2[ii][1]);
					}
					String[][] temp3 = new String[2][preSortPoi[1].length];
					sortedPois = new Integer[preSortPoi[1].length + 1];
					sortedIDs = new Integer[preSortPoi[0].length + 1];
					sortedPoiNames = new String[preSortPoi[2].length + 1];
					// A second sort pairs IDs and vertex indices. Each output row gives a vertex
					// index in column 1 and an ID in column 0, while the names come from temp2 at
					// the same position.
					temp3 = HeightProfileHelper.sortListString(preSortPoi, 1, 0);
					for (int ii = 0; ii < temp3.length; ii++) {
						sortedPois[ii] = Integer.parseInt(temp3[ii][1]);
						sortedIDs[ii] = Integer.parseInt(temp3[ii][0]);
						sortedPoiNames[ii] = temp2[ii][1];
					}
					// Appends the final path vertex, with ID 99999, as the target entry that ends
					// the next-button sequence. Its name slot stays empty because drawProfile
					// shows 'Ziel' for the last vertex.
					sortedPois[temp3.length] = (coordXPath.length - 1);
					sortedIDs[temp3.length] = 99999;
				}
				// Show the route of a tour
				myPath = new PathOverlay(-12808292, cxt);
				Paint pPaint = myPath.getPaint();
				pPaint = myPath.getPaint();
				pPaint.setStrokeWidth(7.5f);
				myPath.setPaint(pPaint);
				int c = 0;
				distanceAggregated = new float[coordXPath.length];
				if (coordXPath != null) {
					for (int i = 0; i < coordXPath.length; i++) {
						GeoPoint geoPath = new GeoPoint(
								(int) (coordYPath[i] * 1E6),
								(int) (coordXPath[i] * 1E6));
						myPath.addPoint(geoPath);
						if (i == 0) {
							distanceAggregated[0] = 0;
						} else {
							float[] results = new float[3];
							Location.distanceBetween(coordYPath[(i - 1)],
									coordXPath[(i - 1)], coordYPath[i],
									coordXPath[i], results);
							distanceAggregated[i] = distanceAggregated[(i - 1)]
									+ results[0];
						}
						// Draw the direction arrows of the path every 40
						// coordinates, add them as an additional overlayItem
						if (c == 40
								&& i < (coordXPath.length - 10)) {
							double[] arrowCoords = new double[3];
							double tempLat = 0;
							double tempLng = 0;
							for (int i2 = 0; i2 < 10; i2++) {
								tempLat = tempLat + coordYPath[i + i2];
								tempLng = tempLng + coordXPath[i + i2];
							}
							tempLat = tempLat / 10;
							tempLng = tempLng / 10;
							arrowCoords = TourMap_Activity.getArrowCoords(
									coordXPath[i], coordYPath[i], (double) tempLng,
									(double) tempLat);
							// Arrows are appended after the POI markers, so their overlay indices
							// are at least the POI count.
							Bitmap rotatedArrow = rotateArrow((float) arrowCoords[2]);
							OverlayItem olItem = new OverlayItem("marker",
									"marker", new GeoPoint(
											(int) (coordYPath[i] * 1E6),
											(int) (coordXPath[i] * 1E6)));
							Drawable newMarker = (Drawable) new BitmapDrawable(
									getResources(), rotatedArrow);
							olItem.setMarker(newMarker);
							anotherOverlayItemArray.add(olItem);
							c = 0;
						}
						c++;
					}
					// Kept in GPSService so onResume and the camera flow can restore the route.
					GPSService.referencePath = myPath;
				}
				// Shows the tour overview in the profile panel.
				drawProfile(9999, 0);
				anotherItemizedIconOverlay = (ItemizedIconOverlay<OverlayItem>) new ItemizedIconOverlay<OverlayItem>(
						cxt,
						anotherOverlayItemArray,
						new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
							public boolean onItemSingleTapUp(final int index,
									final OverlayItem item) {
								// Taps on arrow markers fall outside the POI index range and are
								// only consumed; returning true also stops the tap from reaching
								// the map.
								if (index < idPOI.length) { // only for the tour
															// POIs, not for the
															// arrows
									Intent poiDetails = new Intent(
											getBaseContext(),
											POIDetails_Activity.class);
									poiDetails.putExtra("poiID", idPOI[index]);
									poiDetails.putExtra("tourID", tourID);
									poiDetails.putExtra("tourName", namePOI[index]);
									startActivity(poiDetails);
								}
								return true;
							}

							public boolean onItemLongPress(final int index,
									final OverlayItem item) {
								return true;
							}
						});
				// Removing before adding keeps a single copy of each overlay, with the markers
				// above the route.
				mapView.getOverlays().remove(myPath);
				mapView.getOverlays().remove(anotherItemizedIconOverlay);
				mapView.getOverlays().add(myPath);
				mapView.getOverlays().add(anotherItemizedIconOverlay);
				mapView.invalidate();
				// Calibrate zoom level to fit the complete tour in the map view
				mapController = mapView.getController();

				int zoom = 14;
				if (tourLength <= 7000) {
					zoom = 15;
				} else if (tourLength > 7000) {
					zoom = 14;
				} else if (tourLength > 10000) {
					zoom = 13;
				} else if (tourLength > 14000) {
					zoom = 12;
				} else if (tourLength > 18000) {
					zoom = 11;
				} else if (tourLength > 35000) {
					zoom = 10;
				}
				mapController.setZoom(zoom);
				// Centers on the POI box center, or on the first path vertex when no box center is
				// returned.
				routeCenter = TourMapHelper.getRoutesBox(coordXPoi, coordYPoi);
				if (routeCenter != null) {
					mapController.setCenter(routeCenter);
				} else {
					GeoPoint geoPoint = new GeoPoint(
							(int) (coordYPath[0] * 1000000),
							(int) (coordXPath[0] * 1000000));
					mapController.setCenter(geoPoint);
				}
				mapView.setEnabled(true);
				// Redraws a POI selected before loading finished.
				if (currentPoiPosition > 0) {
					drawProfile(positionPOI, currentPoiPosition);
				}
				if (!success) {
					mapView.getTileProvider().clearTileCache();
					System.gc();
					mapView.invalidate();
				}
				// Start GPS if not already enabled
				gps = new GPSService(cxt);
				// check if GPS enabled
				if (!GPSService.isGPSEnabled) {
					gps.showSettingsAlert();
				}
				// Final framing: zooms to the POI bounding box, overriding the zoom set above.
				resultBox = TourMapHelper.getBoundingBox();
				mapView.zoomToBoundingBox(resultBox);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			} else {
				// A failed background step, including missing geometry, ends here with a message
				// and closes the activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						cxt);
				alertDialogBuilder.setTitle("Information");
				alertDialogBuilder
						.setMessage(
								"Keine Verbindung zum Internet. Bitte \u00fcberpr\u00fcfe Deine Verbindung und versuche es noch einmal.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										TourMap_Activity.this.finish();
									}
								});
				AlertDialog alertInternet = alertDialogBuilder.create();
				alertInternet.show();
			}
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			boolean response = false;
			JSONArray resultPath = null;
			String url = params[0];
			String result = String.valueOf(RestClientGet.getJSON(url, cxt));
			result = result.replace("{", "");
			result = result.replace("}", "");
			result = result.replace("[", "");
			result = result.replace("]", "");
			result = result.replace("\\", "");
			mapRessourceUrl = result.replace("\"", "");
			if ((result != null) && (tourID != null)) {
				JSONArray resultPOI = null;
				// Without a POI response, the POI arrays are not created.
				try {
					resultPOI = RestClientGet.getJSON(
							"http://www.tourservice.example/service/v005/routes/" + tourID
									+ "/pois/?srid=4326", cxt);
				} catch (Exception e) {
				}
				if (resultPOI != null) {
					namePOI = new String[resultPOI.length()];
					idPOI = new int[resultPOI.length()];
					iconPOI = new String[resultPOI.length()];
					coordXPoi = new double[resultPOI.length()];
					coordYPoi = new double[resultPOI.length()];
					preSortPoi[0] = new String[resultPOI.length()];
					coordinateIndex = new String[resultPOI.length()];
					// jsonTemp is shared across iterations, so a POI without a 'point' object
					// reuses the previous POI's coordinates.
					JSONObject jsonTemp = new JSONObject();
					for (int i = 0; i < resultPOI.length(); i++) {
						try {
							JSONObject json_poiData = resultPOI
									.getJSONObject(i);
							if (json_poiData.has("name")) {
								namePOI[i] = json_poiData.getString("name");
							}
							if (json_poiData.has("id")) {
								idPOI[i] = json_poiData.getInt("id");
								preSortPoi[0][i] = String.valueOf(idPOI[i]);
							}
							if (json_poiData.has("category")) {
								iconPOI[i] = json_poiData
										.getString("category");
							}
							if (json_poiData.has("coordinateIndex")) {
								coordinateIndex[i] = json_poiData
										.getString("coordinateIndex");
							}
							if (json_poiData.has("point")) {
								jsonTemp = json_poiData
										.getJSONObject("point");
							}
							if (jsonTemp.has("x")) {
								coordXPoi[i] = Double.valueOf(jsonTemp
										.getString("x"));
							}
							if (jsonTemp.has("y")) {
								coordYPoi[i] = Double.valueOf(jsonTemp
										.getString("y"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				System.gc();
				try {
					resultPath = RestClientGet.getJSON(
							"http://www.tourservice.example/service/v005/routes/"
									+ tourID + "/geometry/?srid=4326", cxt);
				} catch (Exception e) {
				}
				// Only x and y are read here. response turns true once the geometry array is
				// parsed; heights are added later in onPostExecute.
				if (resultPath != null) {
					try {
						coordXPath = new double[resultPath.length()];
						coordYPath = new double[resultPath.length()];
						// try to extract every x/y coordinate
						for (int i = 0; i < resultPath.length(); i++) {
							try {
								JSONObject json_pathData = resultPath
										.getJSONObject(i);
								if (json_pathData.has("x")) {
									coordXPath[i] = Double
											.valueOf(json_pathData
													.getString("x"));
								}
								if (json_pathData.has("y")) {
									coordYPath[i] = Double
											.valueOf(json_pathData
													.getString("y"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						response = true;
					} catch (java.lang.OutOfMemoryError e) {
						// not enough free memory, abort
					}
				}
			}
			return response;
		}
	}

	/**
	 * Downloads the offline tile pack zip into the osmdroid tile directory unless a zip with the
	 * generated name already exists. All errors are swallowed, and the result is always null.
	 */
	private class DownloadPackage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			try {
				// Connects to mapRessourceUrl, while the file name is generated from the passed
				// argument, which is the same value here.
				URL url = new URL(mapRessourceUrl);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();
				// Check if our zip-Dir exists
				if (!TilepackDownloader.checkDirExists(cxt)) {
					// Creates the tile directory on first use.
					TilepackDownloader.createTileDir(cxt);
				}
				String outString = TilepackDownloader
						.generateZipName(sUrl[0]);
				// The zip file has to end up inside the tile folder
				File tileDir = new File(String.valueOf(FileIO
						.getSaveOsmdroidDir(cxt)));
				File zipFile = new File(FileIO.getSaveOsmdroidDir(cxt) + "/"
						+ outString);
				// The target path must resolve inside the tile directory; a generated name that
				// leads elsewhere, e.g. via '..', aborts the download. The separator is appended
				// so that a sibling folder with the same name prefix does not pass.
				String tileDirPath = tileDir.getCanonicalPath();
				if (!tileDirPath.endsWith(File.separator)) {
					tileDirPath = tileDirPath + File.separator;
				}
				if (!zipFile.getCanonicalPath().startsWith(tileDirPath)) {
					return null;
				}
				// Check if we need to update the zip, else abort
				if (TilepackDownloader.checkZipExists(cxt,
						outString) == false) {
					// download the file
					InputStream input = new BufferedInputStream(url.openStream());
					Log.i("FileNameZip", FileIO.getSaveOsmdroidDir(cxt) + "/"
							+ outString);
					OutputStream output = new FileOutputStream(
							FileIO.getSaveOsmdroidDir(cxt) + "/" + outString);
					byte data[] = new byte[512];
					long total = 0;
					int count;
					// Copies in 512-byte chunks; progress is the percent of the reported length,
					// e.g. 2560 of 10240 bytes gives 25.
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Progress is published, but onProgressUpdate only passes it to the base class, so
			// nothing displays it.
			super.onProgressUpdate(progress);
		}
	}
}
