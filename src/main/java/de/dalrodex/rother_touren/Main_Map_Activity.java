/*
 * Shows the user's position on an osmdroid tile map, records a GPS tour with photos, and can
 * compare the tour against a loaded reference tour. Three broadcast receivers (location, compass,
 * update interval) feed updateMap, which redraws the path and markers, and updateOverviewMode,
 * which fills the slide-up panel with distance, time or speed figures. Recording state lives in
 * RecordingHelper and in GPSService statics, so it outlives this activity; onSaveInstanceState and
 * the camera button park overlays in GPSService, and onResume rebuilds the map from them. The
 * recording button drives idle, recording and paused states through dialogs that save, discard or
 * pause the tour.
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
import android.content.res.Configuration;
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
import android.location.LocationListener;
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
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import de.dalrodex.rother_touren.util.ProgressImage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class Main_Map_Activity extends Activity {

    ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay;
    ProgressDialog mProgressDialog;
    /**
     * Value, unit and label views of the panel's three rows; updateOverviewMode and the
     * setOverviewMode dialog rewrite all three for each mode, so their meaning changes with
     * overviewMode.
     */
    TextView remainingValue;
    TextView remainingUnit;
    TextView totalValue;
    TextView totalUnit;
    TextView doneValue;
    TextView doneUnit;
    TextView headerText;
    TextView doneText;
    TextView totalText;
    TextView remainingText;
    /**
     * Panel that makeSlide moves up and down by changing its top margin; strapHandler is the part
     * that stays visible as a grip.
     */
    RelativeLayout sliderHolder;
    SlidingDrawer drawer;

    //recorded route
    public static PathOverlay myPath;
    /**
     * Name typed into the save dialog; it is also written to the default shared preferences under
     * "tourName" before being sanitised into a file name.
     */
    public static String tourName;
    /**
     * Its text and colour mirror the recording state: red "Aufnahme Anhalten" while recording,
     * green "Los geht's" when idle or paused; every state change in this class sets both.
     */
    Button btnRecording;
    String mapRessourceUrl;
    TextView bottomText;

    //OrientationListener
    int mOrientation;
    /**
     * Values the orientation listener writes into mOrientation; the listener is switched on just
     * before the camera is launched.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    /**
     * Created lazily by enableOrientationListener and reused on later camera launches.
     */
    OrientationEventListener mOrientationEventListener;
    OrientationEventListener myOrientationEventListener;

    /**
     * Supplies the first coordinates in updateMap when a broadcast brings none, and is stopped in
     * onDestroy when no recording is running.
     */
    GPSService gps;

    private LocationListener locationListener;

    //Map
    private MapView mapView;
    /**
     * Used to center and zoom; onCreate restores the zoom stored in GPSService or falls back to
     * 18.
     */
    private IMapController mapController;
    ImageView strapHandler;
    Button button;

    /**
     * One builder shared by the save-failure, discard and save-success dialogs; each use sets its
     * own message and buttons, but a title or setting from an earlier use stays on the builder
     * unless overwritten.
     */
    AlertDialog.Builder builder;

    /**
     * Turns vertical flings on the strap into makeSlide calls through MyGestureDetector.
     */
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    //Device data
    String manufacturer = Build.MANUFACTURER;
    String brand = Build.BRAND;
    String product = Build.PRODUCT;
    String model = Build.MODEL;

    //Button statusses
    private int positionStatus	= 0;


    Location storedUserLocation = null;
    /**
     * Results of findClosestPoint: distance in meters to the nearest reference point, and that
     * point's cumulative distance and time columns; all three are 0 when no point qualifies.
     */
    double foundDistance = 0;
    double foundDistanceDone = 0;
    float foundTimeDone = 0;

    //Live Marker
    static ArrayList<OverlayItem> anotherOverlayItemArray;
    /**
     * Static so the current-position marker overlay survives activity recreation; created once in
     * updateMap and reused afterwards.
     */
    static ItemizedOverlayHelper myItemizedOverlay = null;
    /**
     * Photo file names in the same order as the photo markers, so a tap on marker i in
     * MyOwnItemizedOverlay opens entry i; placePOIMarker appends to both in one call.
     */
    static ArrayList<String> PhotoFileNames = new ArrayList<String>();

    //Reference tour
    static PathOverlay referencePath = null;
    /**
     * Reference tour markers and photo names; onResume fills referencePhotoFileNames from
     * GPSService with literal "null" entries dropped.
     */
    static ArrayList<OverlayItem> referenceOverlayItemArray = null;
    static ItemizedOverlayHelper referenceItemizedOverlay = null;
    /**
     * Indexed by ReferenceItemizedOverlay the same way PhotoFileNames is indexed by the
     * recording's markers.
     */
    static ArrayList<String> referencePhotoFileNames = new ArrayList<String>();

    //GPS
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 60000 ms; together with the 10 m distance passed to requestLocationUpdates, a GPS update
     * arrives at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000*60;

    /**
     * Intent actions matched by the three receivers below; the senders must broadcast exactly
     * these strings or nothing updates.
     */
    private static String ACTION_BROADCAST_LOCATION = "de.dalrodex.rother_touren.action.BROADCAST_LOCATION";
    private static String ACTION_BROADCAST_COMPASS = "de.dalrodex.rother_touren.action.BROADCAST_COMPASS";
    private static String ACTION_BROADCAST_UPDATE_INTERVAL = "de.dalrodex.rother_touren.action.BROADCAST_UPDATE_INTERVAL";

    /**
     * Latest fix taken from the location broadcast; stays 0 until the first broadcast, and several
     * checks treat 0 as "no position yet".
     */
    double sendLat = 0;
    double sendLng = 0;
    double sendAlt = 0;

    /**
     * Previous fix, shifted from sendLat and sendLng on each location broadcast; the update
     * receiver measures the last step from it to derive the current speed.
     */
    double sendLatOld = 0;
    double sendLngOld=  0;
    double sendAltOld = 0;
    double angleToOld = 0;
    Double currentLat;
    Double currentLng;

    /**
     * Set when recording starts, written to the instance state and read back only when greater
     * than 0.
     */
    Long recordingStartTimestamp;
    Long recordingEndTimestamp;

    /**
     * Time of the last speed calculation; initialised when the activity is created, so the first
     * interval runs from creation to the first update broadcast.
     */
    Long oldTimestamp = System.currentTimeMillis();

    /**
     * Reloaded for each photo in onActivityResult; if reading fails it keeps whatever the previous
     * photo left.
     */
    ExifInterface exif=null;

    //Overview
    boolean sliderUp = false;
    /**
     * 0 shows distance, 1 time, 2 speed; chosen in the setOverviewMode dialog and read by
     * updateOverviewMode on every refresh.
     */
    int overviewMode = 0;

    /**
     * distanceDone mirrors GPSService; distanceTotal and distanceRemaining come from the reference
     * tour when one is shown.
     */
    double distanceDone = 0;
    double distanceTotal = 0;
    double distanceRemaining = 0;

    /**
     * Times in minutes: the update receiver converts elapsed milliseconds, and GPSService splits
     * them into hours and minutes for display.
     */
    float timeDone = 0;
    float timeTotal = 0;
    float timeRemaining = 0;

    /**
     * Speeds in km/h as computed by the update receiver and then read back from GPSService
     * getters.
     */
    float tempoAverage = 0;
    float tempoCurrent = 0;
    float tempoMax = 0;

    int tempHours;
    int tempMinutes;

    //DecimalFormat
    DecimalFormat df1;
    DecimalFormat df2;

    //Handle Images
    public static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;

    //GPS
    private BroadcastReceiver mBroadcastReceiverLocation = new BroadcastReceiver() {

        // Handles the location broadcast: shifts the current fix into the Old fields, reads the
        // new one from the extras, then redraws the map and panel; any exception, such as missing
        // extras, is only logged.
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                if (i.getAction().equals(ACTION_BROADCAST_LOCATION)) {
                    Bundle b = i.getExtras();
                    // The shift has to come before the new values are read, otherwise the update
                    // receiver would see a zero-length step and compute a speed of 0.
                    sendLatOld = sendLat;
                    sendLngOld = sendLng;
                    sendLat = b.getDouble("latitude");
                    sendLng = b.getDouble("longitude");
                    sendAlt = b.getDouble("altitude");

                    // A null bearing tells updateMap this is a position change and no compass
                    // rotation.
                    updateMap(sendLat, sendLng, null);
                    updateOverviewMode();
                }
            } catch(Exception e) {
                // Exceptions are swallowed so one bad broadcast does not crash the activity; the
                // map then keeps the previous fix.
                Log.e("GPS Broadcast Receiver", "MainMap_error");
            }
        }
    };

    /**
     * Last compass bearing that actually rotated the map; the compass receiver compares against
     * it.
     */
    private double oldBearing = 0;
    /**
     * Handles the periodic update broadcast: while recording it derives elapsed time, average
     * speed, current speed and maximum speed, writes them into GPSService statics, and refreshes
     * the panel.
     */
    private BroadcastReceiver mBroadcastReceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                if(i.getAction().equals(ACTION_BROADCAST_UPDATE_INTERVAL)) {
                    // Nothing is computed while idle or paused, so the figures freeze at their
                    // last values.
                    if(RecordingHelper.isRecording) {
                        float[] calculatedDistance = new float[3];
                        // Straight-line meters between the previous and the current fix land in
                        // calculatedDistance[0].
                        Location.distanceBetween(sendLatOld, sendLngOld, sendLat, sendLng, calculatedDistance);
                        distanceDone = GPSService.distanceDone;
                        float temp = 0;
                        // temp becomes the milliseconds since GPSService.recordingStartTimestamp;
                        // without a start timestamp it stays 0 and the whole block below is
                        // skipped.
                        Long currentTimestamp = RecordingHelper.getTimestamp();

                        if (GPSService.recordingStartTimestamp != null) {
                            temp =  currentTimestamp - GPSService.recordingStartTimestamp;
                        }
                        if (temp > 0) {
                            timeDone = temp;
                            // Milliseconds to minutes: 5,400,000 ms gives 5400 s and then 90
                            // minutes.
                            timeDone = (timeDone / 1000) / 60; // in Minuten
                            GPSService.timeDone = timeDone;
                            GPSService.timeTotal = timeTotal;
                            // Split for display: 90 minutes becomes hours 1 and minutes 30, later
                            // shown as "1:30".
                            GPSService.tempHours = (int) timeDone / 60;
                            GPSService.tempMinutes = (int) timeDone % 60;

                            tempHours = (int) temp / 60;
                            tempMinutes = (int) temp % 60;
                            // Without a reference tour the total time simply equals the elapsed
                            // time.
                            timeTotal = timeDone;

                            if ((distanceDone > 0)) {
                                // Average speed is distance over hours: a distanceDone of 12 over
                                // 90 minutes gives 12 / 1.5 = 8.
                                tempoAverage = (float)(GPSService.distanceDone / (timeTotal / 60)); //in km/h
                            } else {
                                tempoAverage = 0;
                            }

                            // An average above 200 is treated as implausible and shown as no value
                            // (0).
                            if (tempoAverage > 200) {
                                tempoAverage = 0;
                            }

                            // temp is reused to keep the previous current speed as a fallback for
                            // an implausible new one.
                            temp = tempoCurrent; // save it..

                            // Step length in km divided by the elapsed hours: 50 m in 10 s gives
                            // 0.05 / (10/3600) = 18 km/h.
                            tempoCurrent = (float)(calculatedDistance[0] / 1000); //in km
                            float timeDifference = (currentTimestamp - oldTimestamp) / 1000f / 60 / 60; //time difference in hours

                            tempoCurrent = tempoCurrent / timeDifference; //in km/hour

                            // A jump above 98 km/h is discarded and the previous value kept.
                            if (tempoCurrent > 98) { //max. speed
                                tempoCurrent = temp; // use latest value if implausible
                            }

                            // The maximum only rises, and only with values below 99, so a rejected
                            // spike never becomes the maximum.
                            if ((tempoCurrent > GPSService.tempoMax) && (tempoCurrent < 99)) {
                                GPSService.tempoMax = tempoCurrent;
                                tempoMax = tempoCurrent;
                            }

                            // Advanced only after a successful calculation, so the next interval
                            // spans from this update.
                            oldTimestamp = currentTimestamp;

                            updateOverviewMode();
                        }
                    }
                }

            } catch(Exception e) {
                Log.e("Update Broadcast Receiver", "error");
            }
        }

    };

    /**
     * Handles compass broadcasts and rotates the map only for changes large enough to matter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                if(i.getAction().equals(ACTION_BROADCAST_COMPASS)) {
                    Bundle b = i.getExtras();
                    int bearing = b.getInt("bearing");

                    // Only changes between 5 and 170 degrees pass: from 10 to 20 rotates, from 10
                    // to 13 is ignored as jitter, and a wrap such as 2 to 358 is ignored too.
                    if((Math.abs(bearing - oldBearing) > 5 && Math.abs(bearing - oldBearing) < 170)) {
                        oldBearing = bearing;
                        // Latitude and longitude 0 make updateMap reuse the saved position; the
                        // map is turned opposite to the heading, so a bearing of 90 becomes 270.
                        updateMap(0, 0, 360 - bearing);
                    }
                }
            } catch(Exception e) {
                Log.e("Compass Broadcast Receiver", "error");
            }
        }
    };

    /**
     * Builds the view, restores recording state, wires all buttons, starts GPS and compass input,
     * and sets up the tile source; the receivers registered here call updateMap, which needs
     * mapView, assigned near the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_map);
        // The static context is set first because listeners and later calls all reach it through
        // cxt.
        this.cxt = this;

        btnRecording = (Button) findViewById(R.id.btn_map_start_recording);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        savedIsRecording = prefs.getBoolean("isRecording", false);
        // The editor is kept in a field and reused by the save dialogs and onDestroy.
        spe = prefs.edit();

        try {
            if(RecordingHelper.checkIsRecording()) {
                Drawable d = getResources().getDrawable(R.drawable.button_red_rounded);
                btnRecording.setBackgroundDrawable(d);
                btnRecording.setText("Aufnahme Anhalten");

                spe.putBoolean("isRecording", true);
                spe.commit();
            }
        } catch(Exception e) {
            Log.e("onCreate checkIsRecording", e.toString());
        }

        try {
            // Checked after the recording state, so a paused recording wins and the button ends up
            // green.
            if(RecordingHelper.checkIsPaused()) {
                Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                btnRecording.setBackgroundDrawable(d);
                btnRecording.setText("Los geht's");

                spe.putBoolean("isPaused", true);
                spe.commit();
            }
        } catch(Exception e) {
            Log.e("onCreate checkIsPaused", e.toString());
        }

        // After an orientation change the photo list, start time and recording flag come back from
        // the bundle; failures are logged and the defaults stay.
        if(savedInstanceState !=null) {
            try {
                PhotoFileNames = savedInstanceState.getStringArrayList("photoFileNames");
                boolean status = savedInstanceState.getBoolean("isRecording");
                // getLong returns 0 for a missing key, so the test keeps the field null when no
                // timestamp was saved.
                if(savedInstanceState.getLong("recordingStartTimestamp") > 0) {
                    recordingStartTimestamp = savedInstanceState.getLong("recordingStartTimestamp");
                }
                // Pushes the restored flag back into RecordingHelper so the buttons and receivers
                // see the same state.
                RecordingHelper.setIsRecording(status, cxt);
            } catch(Exception e) {
                Log.e("saved isRecording status error: ", "error");
            }
        }

        headerText = (TextView) findViewById(R.id.txt_Topbar_tourMap);

        gps = new GPSService(this);

        doneText = (TextView) findViewById(R.id.tv_done_text_main);
        doneValue = (TextView) findViewById(R.id.tv_overview_done_main);
        doneUnit = (TextView) findViewById(R.id.tv_done_unit_main);

        totalText = (TextView) findViewById(R.id.tv_total_text_main);
        totalValue = (TextView) findViewById(R.id.tv_overview_total_main);
        totalUnit = (TextView) findViewById(R.id.tv_total_unit_main);

        remainingText = (TextView) findViewById(R.id.tv_remaining_text_main);
        remainingValue = (TextView) findViewById(R.id.tv_overview_remaining_main);
        remainingUnit = (TextView) findViewById(R.id.tv_remaining_unit_main);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);

        df1 = new DecimalFormat("###,###.#");
        df2 = new DecimalFormat("##.#");

        df1 = (DecimalFormat)nf;
        df1.applyPattern("###,###.#");

        df2 = (DecimalFormat)NumberFormat.getNumberInstance(Locale.GERMAN);
        df2.applyPattern("##.#");

        //AlertDialog
        builder = new AlertDialog.Builder(this);

        //Gesture
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        // The strap gets both this touch listener, for flings, and a click listener, for taps;
        // either one toggles the panel through makeSlide.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        sliderHolder = (RelativeLayout) findViewById(R.id.rl_mapDrawerHolder_main);
        strapHandler = (ImageView) findViewById(R.id.iv_mapStrap_main);
        // Touch goes to the gesture detector first; its onFling always returns false, so taps
        // still reach the click listener.
        strapHandler.setOnTouchListener(gestureListener);

        strapHandler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeSlide();
            }
        });

        Button btnBack = (Button) findViewById(R.id.btn_back_tourMap);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens Main_Activity without finishing this one, so the recording keeps running
                // in this instance.
                Intent intent = new Intent(cxt, Main_Activity.class);
                startActivity(intent);
            }
        });

        ImageView drawCircle = (ImageView) findViewById(R.id.iv_infopanel_expand_main);
        findViewById(R.id.iv_progress_filled_holder_main);
        drawCircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOverviewMode();
            }
        });


        // Cycles the follow mode 0 to 1 to 2 and back to 0: 0 leaves the map free, 1 keeps it
        // centered on the user with north up, 2 also rotates it with the compass; the value is
        // mirrored into GPSService so onResume can restore it.
        final ImageView btnPositionStatus = (ImageView) findViewById(R.id.toolbarCurrentPosition);
        btnPositionStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(positionStatus == 0) {
                    btnPositionStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.toolbar_currentposition_selected));
                    positionStatus = 1;
                    GPSService.mapPositionStatus = positionStatus;
                    mapView.setMapOrientation(0);
                } else if (positionStatus == 1) {
                    btnPositionStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.toolbar_currentposition_radiusselected));
                    positionStatus = 2;
                    GPSService.mapPositionStatus = positionStatus;
                } else if ( positionStatus == 2) {
                    btnPositionStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.toolbar_currentposition_unselected));
                    positionStatus = 0;
                    GPSService.mapPositionStatus = positionStatus;
                    mapView.setMapOrientation(0);
                }
            }
        });

        // Shows a glow while the button is pressed: the background becomes a TransitionDrawable
        // that fades in on press and out on release over 200 ms.
        btnPositionStatus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch( View v, MotionEvent event) {

                btnPositionStatus.setBackgroundResource(R.drawable.glow);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        TransitionDrawable buttonTransition = (TransitionDrawable) btnPositionStatus.getBackground();
                        buttonTransition.startTransition(200);
                        break;

                    case MotionEvent.ACTION_UP:

                        buttonTransition = (TransitionDrawable) btnPositionStatus.getBackground();
                        buttonTransition.reverseTransition(200);
                        break;
                }
                // Returning false lets the click listener above still run after the glow.
                return false;
            }
        });

        // Entry point of the recording state machine: a paused recording opens pauseDialog, a
        // running one opens recordingDialog, and an idle one is started only when GPS is enabled
        // and has a fix.
        btnRecording.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh path overlay is created on a tap while neither recording nor paused.
                if(!RecordingHelper.checkIsPaused() && !RecordingHelper.checkIsRecording()) {
                    myPath = new PathOverlay(0xFF3C8F9C,cxt);
                }

                // Paused is tested first because a paused recording is not counted as recording.
                if(RecordingHelper.checkIsPaused()) {
                    pauseDialog();
                } else {
                    if (!RecordingHelper.checkIsRecording()) {
                        // Location Service aktiv?
                        String provider = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                        // LOCATION_PROVIDERS_ALLOWED lists the enabled providers as text; when it
                        // is null none of the branches below run and nothing happens.
                        if (provider != null) {
                            // Without "gps" in the list the user is offered the location settings
                            // screen, opened for request code 5.
                            if (!provider.contains("gps")) {
                                new AlertDialog.Builder(Main_Map_Activity.this).setMessage("F\u00fcr die Aufzeichnung ist ein aktives GPS-Signal erforderlich. Willst Du GPS nun aktivieren?").setPositiveButton("GPS aktivieren", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                        // onActivityResult only reacts to the camera code, so
                                        // coming back from settings changes nothing and the user
                                        // taps again.
                                        startActivityForResult(viewIntent, 5);
                                    }
                                }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                            // GPS enabled but without a fix: the user is asked to wait and start
                            // again, and recording does not begin.
                            if(provider.contains("gps") && !GPSService.isGPSFixed) { //aktiv aber noch keine feste Verbindung
                                new AlertDialog.Builder(Main_Map_Activity.this).setMessage("Es besteht noch keine feste Verbindung zu den GPS-Satelliten. Bitte warte bis sich die Verbindung voll aufgebaut hat und starte die Aufzeichnung dann neu.").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                            } else if(provider.contains("gps") && GPSService.isGPSFixed) {
                                // The first point is added only when a fix has already arrived; 0
                                // means no broadcast yet.
                                if(sendLat != 0 && sendLng != 0) {
                                    myPath.addPoint(RecordingHelper.makeRecordGeoPoint(sendLng, sendLat));
                                }
                                // Starts the recording, empties the photo marker list and stamps
                                // the start time before the button turns red.
                                RecordingHelper.startRecording(cxt);
                                anotherOverlayItemArray = new ArrayList<OverlayItem>();
                                recordingStartTimestamp = RecordingHelper.getTimestamp();
                                Drawable d = getResources().getDrawable(R.drawable.button_red_rounded);
                                btnRecording.setBackgroundDrawable(d);
                                btnRecording.setText("Aufnahme Anhalten");
                            }
                        }
                    }
                    else {
                        recordingDialog();
                    }
                }
            }
        });

        final ImageView cameraButton = (ImageView) findViewById(R.id.toolbaricon_camera_tour);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The camera writes its full-size picture to one fixed file, image.jpg in external
                // storage, which onActivityResult reads back.
                Intent mPicturePath = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mPicturePath.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+File.separator+"image.jpg")));
                try {
                    // Overlays are parked in GPSService first, because the activity may be
                    // recreated while the camera app is in front.
                    GPSService.storeOverlays(anotherOverlayItemArray, myPath, myItemizedOverlay, PhotoFileNames);
                    // Starts orientation tracking right before the camera opens.
                    enableOrientationListener();
                    startActivityForResult(mPicturePath, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // -- GPS Part -- //
        locationListener = new GPSService(cxt);

        // A second GPSService instance serves as the location listener, while gps above is used
        // for reading positions and stopping.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS-only updates with the one-minute and 10 m limits from the constants.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

        IntentFilter gpsIntentFilter = new IntentFilter(ACTION_BROADCAST_LOCATION);
        // Receivers are registered on the application context and unregistered again in
        // onDestroy.
        getApplicationContext().registerReceiver(mBroadcastReceiverLocation, gpsIntentFilter);

        IntentFilter compassIntentFilter = new IntentFilter(ACTION_BROADCAST_COMPASS);
        getApplicationContext().registerReceiver(mBroadcastReceiver, compassIntentFilter);

        IntentFilter updateIntentFilter = new IntentFilter(ACTION_BROADCAST_UPDATE_INTERVAL);
        getApplicationContext().registerReceiver(mBroadcastReceiverUpdate, updateIntentFilter);

        // CompassService produces the compass broadcasts handled by mBroadcastReceiver.
        Intent i = new Intent(this, CompassService.class);
        startService(i);

        // ---- OSMAndroid Kacheln --- //

        DisplayMetrics dm;
        try {
            dm = cxt.getResources().getDisplayMetrics();
            if (dm.densityDpi > 120 && dm.densityDpi > 160) {
                int pixelDensity = dm.densityDpi;  //measured screen resolution
            }
        } catch (Exception e) {
        }

        mapView = (MapView) findViewById(R.id.mapview_main);

        try {
            dm = cxt.getResources().getDisplayMetrics();
            if (dm.densityDpi > 120 && dm.densityDpi > 160 && dm.densityDpi > 240) {
                int pixelDensity = dm.densityDpi;  //measured screen resolution
            }
        } catch (Exception e) {
        }

        //check free memory
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        if (availableMegs < 50) {
        }

        // Tile size scales with screen density: a density of 2.0 gives tiles of 512 px instead of
        // 256.
        float scale = getBaseContext().getResources().getDisplayMetrics().density;
        int newScale = (int) (256 * scale);

        // Zoom levels 0 to 18 with PNG tiles from CustomTileSource.TILE_URL.
        XYTileSource freemap = new XYTileSource("kmt", 0, 18, newScale, ".png", CustomTileSource.TILE_URL);
        mapView.setTileSource(freemap);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        mapView.setEnabled(true);
        mapController = mapView.getController();

        // A zoom stored by onSaveInstanceState wins; the first start uses 18.
        if(mapController != null) {
            if(GPSService.storedZoomLevel > 0) {
                mapController.setZoom(GPSService.storedZoomLevel);
            } else {
                mapController.setZoom(18);
            }
        }
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * First-run flags for updateMap plus the last position it accepted, which compass-only updates
     * reuse.
     */
    boolean mapInitialized = false;
    boolean mapFirstCenter = false;
    double savedLat = 0;
    double savedLng = 0;

    /**
     * Redraws position-dependent overlays: position calls carry coordinates with a null bearing,
     * compass calls carry 0, 0 and a bearing. Overlays are removed and re-added so each appears
     * once, drawn in the order path, photo markers, position marker, which keeps the marker on
     * top.
     */
    void updateMap(double lat, double lng, Integer bearing) {

        // The first call without coordinates, often a compass event, seeds the position from gps;
        // later zero calls skip the position block.
        if((lat == 0 && lng == 0) && !mapInitialized) {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
            mapInitialized = true;
        }

        // A latitude or longitude of exactly 0 is treated as "no position" throughout this method.
        if(lat != 0 && lng != 0) {

            // Taken off here and added back below, after the path, so it is drawn last and never
            // twice.
            mapView.getOverlays().remove(myItemizedOverlay);

            savedLat = lat;
            savedLng = lng;

            // While recording, the path is restyled, the recorder's current point is appended, and
            // the path and photo overlays are moved to the end of the overlay list.
            if(RecordingHelper.checkIsRecording())  {
                // add route
                myPath.setColor(0xAAC930A4);
                // Make sure we are getting the Paint object
                Paint pPaint = myPath.getPaint();
                pPaint.setStrokeWidth(9);
                // Set the Paint object
                myPath.setPaint(pPaint);

                // Points at 0, 0 are skipped so the line does not jump to the origin before the
                // recorder has a position.
                if (RecordingHelper.getCurrentLng() != 0 && RecordingHelper.getCurrentLat() != 0) {
                    myPath.addPoint(RecordingHelper.makeRecordGeoPoint(RecordingHelper.getCurrentLng(), RecordingHelper.getCurrentLat()));
                }
                // Remove before add moves an overlay to the top without putting it in the list
                // twice.
                mapView.getOverlays().remove(myPath);
                mapView.getOverlays().add(myPath);

                if (anotherItemizedIconOverlay != null) {
                    mapView.getOverlays().remove(anotherItemizedIconOverlay);
                    mapView.getOverlays().add(anotherItemizedIconOverlay);
                }
                // In follow modes the map is centered on the latest broadcast fix.
                if(positionStatus > 0) {
                    mapController.setCenter(RecordingHelper.makeRecordGeoPoint(sendLng, sendLat));
                }
            }

            Drawable d = getResources().getDrawable(R.drawable.mapmarker_currentposition);
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();
            d.setBounds(0, height, width, 0);

            ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
            // Created once; later calls reuse the static overlay and only add items.
            if(myItemizedOverlay == null) {
                myItemizedOverlay = new ItemizedOverlayHelper(d, mResourceProxy);
            }
            mapView.getOverlays().remove(myItemizedOverlay);
            mapView.getOverlays().add(myItemizedOverlay);

            //center Map on first center
            GeoPoint location = new GeoPoint((int) (lat*1000000), (int) (lng*1000000));
            // The current position is added to the marker overlay as an item titled "Standort" on
            // every call.
            myItemizedOverlay.addItem(location, "Standort", "Standort");
            // GeoPoint takes microdegrees: latitude 48.137 becomes 48137000.
            GeoPoint position = new GeoPoint((int) (lat*1000000), (int) (lng*1000000));

            //only make mapFirstCenter true on first Time
            if(!mapFirstCenter) {
                // The map is centered only on the very first position; after that only the follow
                // modes recenter it.
                mapController.setCenter(position);
                mapInitialized = true;
                mapFirstCenter = true;
            }
        }

        // Runs for compass calls too, so in follow mode the map stays centered on savedLat and
        // savedLng while it rotates.
        if(positionStatus > 0 && savedLat != 0 && savedLng != 0) {
            GeoPoint tempPosition;
            tempPosition = new GeoPoint((int) (savedLat*1000000), (int) (savedLng*1000000));
            if(positionStatus > 0) {
                mapController.setCenter(tempPosition);
            }
        }

        // A non-null bearing comes only from the compass receiver, and the map rotates only in
        // follow mode 2.
        if(bearing != null) { //compass rotation
            if(positionStatus == 2) {

                mapView.setMapOrientation(bearing);
                // Removed here and added back after the path below, keeping the marker above the
                // route.
                mapView.getOverlays().remove(myItemizedOverlay);

                if(RecordingHelper.checkIsRecording())  {
                    //add route on top
                    myPath.setColor(0xAAC930A4);
                    // Make sure we are getting the Paint object
                    Paint pPaint = myPath.getPaint();
                    pPaint.setStrokeWidth(9);
                    // Set the Paint object
                    myPath.setPaint(pPaint);

                    if (RecordingHelper.getCurrentLng() != 0 && RecordingHelper.getCurrentLat() != 0) {
                        myPath.addPoint(RecordingHelper.makeRecordGeoPoint(RecordingHelper.getCurrentLng(), RecordingHelper.getCurrentLat()));
                    }
                    mapView.getOverlays().remove(myPath);
                    mapView.getOverlays().add(myPath);

                    if (anotherItemizedIconOverlay != null) {
                        mapView.getOverlays().remove(anotherItemizedIconOverlay);
                        mapView.getOverlays().add(anotherItemizedIconOverlay);
                    }
                }

                //Rotation
                final Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.mapmarker_currentposition_radius);
                // Draws the radius marker into an equal-size canvas rotated by the negative
                // bearing around its center; corners that turn beyond the bitmap bounds are
                // clipped.
                Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bmResult);
                tempCanvas.rotate(-bearing, bmResult.getWidth()/2, bmResult.getHeight()/2);
                tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

                Drawable d = new BitmapDrawable(getResources(), bmResult);
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();
                d.setBounds(0, height, width, 0);

                ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
                // Rebuilt with the rotated marker on each compass turn.
                myItemizedOverlay = new ItemizedOverlayHelper(d, mResourceProxy);
                // The overlay was removed at the start of this branch, so this add leaves exactly
                // one copy, on top.
                mapView.getOverlays().add(myItemizedOverlay);

                GeoPoint location = new GeoPoint((int) (savedLat*1000000), (int) (savedLng*1000000));
                if(positionStatus > 0) {
                    mapController.setCenter(location);
                }
                myItemizedOverlay.addItem(location, "Standort", "Standort");
            }
        }
        // One invalidate at the end covers every overlay change made above.
        mapView.invalidate();
    }

    /**
     * Static reference to the current activity, assigned in onCreate and used by dialogs,
     * listeners and the upload task.
     */
    public static Context cxt;


    /**
     * Handles the camera result: rotates and saves the full picture to the media gallery, scales a
     * copy, and while recording stores that copy with a record point and a map marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        try{

            if(requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {

                // Any result other than cancel is taken to mean the picture was written to
                // image.jpg.
                if(resultCode != Activity.RESULT_CANCELED) {

                    File file =new File(Environment.getExternalStorageDirectory()+File.separator+"image.jpg");

                    try {

                        // EXIF is read from the file before decoding; an IOException is only
                        // printed.
                        exif = new ExifInterface(file.getAbsolutePath());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // bitmapOriginal becomes the gallery copy and bitmap the app copy; both start
                    // as the same decoded picture.
                    Bitmap bitmapOriginal =BitmapFactory.decodeFile(file.getAbsolutePath());
                    Bitmap bitmap = bitmapOriginal;
                    String ori = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
                    if(ori == null) {
                        ori = String.valueOf(ExifInterface.ORIENTATION_UNDEFINED);
                    }

                    Matrix mat;

                    // Only for "samsung" and "sony": EXIF orientation 6 rotates by 90 degrees and
                    // 3 by 180; other values and devices keep the picture as decoded.
                    if((manufacturer.equals("samsung") || (manufacturer.equals("sony")))) {
                        mat = new Matrix();
                        if(Integer.valueOf(ori) == 6) {
                            mat.postRotate(90);
                            bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), mat, true);
                        } else if(Integer.valueOf(ori) == 3) {
                            mat.postRotate(180);
                            bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), mat, true);
                        }
                    }

                    //Save for storing in Mediasgallery
                    long timestamp = System.currentTimeMillis();
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    // Goes into the media gallery titled "rother" followed by the current
                    // milliseconds.
                    CapturePhotoUtils.insertImage(cr, bitmapOriginal, "rother" + String.valueOf(timestamp), "Aufgenommen mit Rother Touren Guide");

                    // Save output image in resolution 640 x ...

                    Configuration configuration= this.getResources().getConfiguration();
                    int orientation = configuration.orientation;

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Landscape pictures are scaled to width 640 with the aspect kept: 4000 x 3000
                    // gives 640 x 480; portrait pictures get height 640.
                    if(bitmap.getWidth() > bitmap.getHeight()) { //Landschaftsaufnahme
                        width = 640;
                        height = (int) ((double)bitmap.getHeight() / (double)bitmap.getWidth() * 640);
                    } else {
                        height = 640;
                        width = (int)((double)bitmap.getWidth() / (double)bitmap.getHeight() * 640);
                    }

                    // Falls back to the unscaled picture if no branch below replaces it.
                    Bitmap finalBitmap = bitmap;
                    if(manufacturer.equals("samsung") || manufacturer.equals("sony")) {
                        mat = new Matrix();
                        // Orientation 6: after a 90 degree turn the height is fixed at 480 and the
                        // width keeps the ratio, so a turned 3000 x 4000 picture becomes 360 x
                        // 480.
                        if(Integer.valueOf(ori) == 6) {
                            mat.postRotate(90);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                            height = 480;
                            width = (int)((double)bitmap.getWidth() / (double)bitmap.getHeight() * 480);
                            finalBitmap = new BitmapDrawable(getResources(),
                                    Bitmap.createScaledBitmap(bitmap, width, height, true)).getBitmap();
                        } else if(Integer.valueOf(ori) == 3) {
                            // Orientation 3 keeps the landscape frame, so it is scaled to width
                            // 640 like any landscape picture.
                            mat.postRotate(180);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                            width = 640;
                            height = (int) ((double)bitmap.getHeight() / (double)bitmap.getWidth() * 640);
                            finalBitmap = new BitmapDrawable(getResources(),
                                    Bitmap.createScaledBitmap(bitmap, width, height, true)).getBitmap();
                        }
                    } else {
                        // Both branches apply the size computed above; the screen orientation does
                        // not change the result.
                        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            finalBitmap = new BitmapDrawable(getResources(),
                                    Bitmap.createScaledBitmap(bitmap, width, height, true)).getBitmap();
                        } else {
                            finalBitmap = new BitmapDrawable(getResources(),
                                    Bitmap.createScaledBitmap(bitmap, width, height, true)).getBitmap();
                        }
                    }

                    // Only a running recording keeps the photo: it is saved under rec_img_ plus
                    // the milliseconds, announced to the media scanner, added as a record point
                    // with all current tacho values, and marked on the map.
                    if(RecordingHelper.checkIsRecording()) {

                        timestamp = System.currentTimeMillis();
                        String fileName = "rec_img_" + timestamp + ".jpg";

                        FileIO.saveImage(fileName, finalBitmap, this);
                        File sourceLocation = new File(FileIO.getFilePathToRead(fileName, this));

                        Uri uri = Uri.fromFile(new File(sourceLocation.getPath()));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);

                        // The true argument marks this record point as a photo point, and the file
                        // name links it to the saved image.
                        RecordingHelper.addRecordPoint(RecordingHelper.getCurrentLng(), RecordingHelper.getCurrentLat(), sendAlt, fileName, distanceDone, distanceTotal, timeDone, timeTotal, tempoAverage, tempoCurrent, tempoMax, true, this);
                        // Marker and file name are added together so their indices line up.
                        placePOIMarker(RecordingHelper.getCurrentLng(), RecordingHelper.getCurrentLat(), fileName);

                    }
                }
            }
        }
        catch (ActivityNotFoundException e){}
    }


    /**
     * Adds a photo marker at the given position and rebuilds the overlay list; the file name is
     * appended to PhotoFileNames at the same time so marker index and file index stay equal.
     */
    private void placePOIMarker(double currentLng, double currentLat, String fileName) {

        try {

            PhotoFileNames.add(fileName);

            //Verkleinere und aktualisiere liveMarker
            Bitmap mergedIcon = MergeBitmap.mergeBitmap(cxt, R.drawable.mapview_start_end, R.drawable.i216);
            // The marker icon combines two drawables through MergeBitmap.
            Drawable newMarker = new BitmapDrawable(getResources(), mergedIcon);
            OverlayItem olItem = new OverlayItem("Foto", "Foto", new GeoPoint((int)(currentLat*1000000), (int)(currentLng*1000000)));
            olItem.setMarker(newMarker);

            // After recreation the list may be null; it is taken from GPSService, and if that is
            // empty too, a new list is started.
            if(anotherOverlayItemArray == null) {
                anotherOverlayItemArray = GPSService.storedOverlayItemArray;
            }

            if(anotherOverlayItemArray == null) {
                anotherOverlayItemArray = new ArrayList<OverlayItem>();
            }
            anotherOverlayItemArray.add(olItem);
        } catch(Exception e) {
            Log.e("Main_Map:", "could not create live marker");
        }

        // All overlays are cleared and re-added in the order path, photo markers, position marker
        // so the position marker ends on top.
        if(anotherOverlayItemArray != null) {
            anotherItemizedIconOverlay = new MyOwnItemizedOverlay(this, anotherOverlayItemArray);
            mapView.getOverlays().clear();
            if(myPath != null) {
                mapView.getOverlays().add(myPath);
            }
            if(anotherItemizedIconOverlay != null) {
                mapView.getOverlays().add(anotherItemizedIconOverlay);
            }
            if(myItemizedOverlay != null) {
                mapView.getOverlays().add(myItemizedOverlay);
            }
            // The map jumps to the last broadcast fix after each photo.
            mapController.setCenter(RecordingHelper.makeRecordGeoPoint(sendLng, sendLat));
        }

    }

    /**
     * Always unregisters the receivers and removes the location listener; the rest runs only when
     * no recording is running: GPS is stopped, the saved flag is cleared and the views are
     * released; during a recording that state is kept for the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getApplicationContext().unregisterReceiver(mBroadcastReceiverLocation);
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        getApplicationContext().unregisterReceiver(mBroadcastReceiverUpdate);
        if(locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        spe = prefs.edit();

        // During a recording GPS stays on and the "isRecording" preference stays true, which
        // onResume of a new instance uses to resume.
        if(!RecordingHelper.checkIsRecording()) {
            try {
                gps.stopUsingGPS();
            } catch(Exception e) {
                Log.e("Main_Map:", "onDestroy could not stop GPS");
            }

            spe.putBoolean("isRecording", false);
            spe.commit();

            unbindDrawables(findViewById(R.id.fl_map_activity));
            System.gc();
            finish();
        }
    }

    /**
     * Walks the view tree depth first, clears each background's drawable callback, and removes the
     * children of every group after visiting them.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited before removeAllViews, otherwise they would no longer be reachable.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    private double angleFromCoordinate(double lat1, double long1, double lat2,
                                       double long2) {

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;
        brng = 360 - brng;

        return brng;
    }

    /**
     * Slides the panel by its height minus the strap height, so the strap stays on screen: a 400
     * px panel with a 60 px strap moves 340 px. The animation is only visual; when it ends the top
     * margin is set to the same offset and sliderUp flips.
     */
    public void makeSlide() {

        // Height is read at tap time, so the panel has to be laid out before the first slide.
        int sliderHeight = sliderHolder.getHeight();
        TranslateAnimation translateAnimation;

        if(!sliderUp) {
            translateAnimation  = new TranslateAnimation( 0, 0, 0, -(sliderHeight-strapHandler.getHeight()) );
        } else {
            translateAnimation = new TranslateAnimation( 0, 0, 0, sliderHeight-strapHandler.getHeight() );
        }

        if(!sliderUp) {
            // Upward move when the panel is down.
            TranslateAnimation animation1 = new TranslateAnimation(0,0,0, -(sliderHeight-strapHandler.getHeight()));
            animation1.setDuration(500);
            // The view snaps back after the animation; the margin set in onAnimationEnd makes the
            // new position stick.
            animation1.setFillAfter(false);
            sliderHolder.startAnimation(animation1);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {}
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                @Override
                public void onAnimationEnd(Animation arg0) {

                    LinearLayout.LayoutParams head_params = (LinearLayout.LayoutParams)sliderHolder.getLayoutParams();
                    // The animation is cleared before the margin changes so the offset is not
                    // applied twice.
                    sliderHolder.clearAnimation();

                    if(!sliderUp) {
                        int sliderHeight = sliderHolder.getHeight(); //Pixelhöhe

                        // A negative top margin pulls the panel up by the same amount the
                        // animation moved it.
                        head_params.setMargins(0, -(sliderHeight-strapHandler.getHeight()), 0, 0);
                        sliderHolder.setLayoutParams(head_params);
                        sliderUp = true;

                    } else {

                        LinearLayout.LayoutParams head_params2 = (LinearLayout.LayoutParams)sliderHolder.getLayoutParams();
                        head_params2.setMargins(0, 0, 0, 0);
                        sliderHolder.setLayoutParams(head_params2);

                        sliderUp = false;
                    }
                }
            });
        } else {
            // Downward move when the panel is up; its end handler sets the margin back to 0.
            TranslateAnimation animation1 = new TranslateAnimation(0,0,0, sliderHeight-strapHandler.getHeight());
            animation1.setDuration(500);
            animation1.setFillAfter(false);
            sliderHolder.startAnimation(animation1);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {}
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                @Override
                public void onAnimationEnd(Animation arg0) {

                    int sliderHeight = sliderHolder.getHeight(); //Pixelhöhe

                    LinearLayout.LayoutParams head_params = (LinearLayout.LayoutParams)sliderHolder.getLayoutParams();
                    sliderHolder.clearAnimation();

                    if(!sliderUp) {
                        head_params.setMargins(0, -(sliderHeight-strapHandler.getHeight()), 0, 0);
                        sliderHolder.setLayoutParams(head_params);
                        sliderUp = true;
                    } else {
                        LinearLayout.LayoutParams head_params2 = (LinearLayout.LayoutParams)sliderHolder.getLayoutParams();
                        head_params2.setMargins(0, 0, 0, 0);
                        sliderHolder.setLayoutParams(head_params2);

                        sliderUp = false;
                    }
                }
            });
        }
    }

    /**
     * Opens a dialog showing distance, time and speed side by side; choosing a row sets
     * overviewMode and rewrites the panel labels, values and units for that mode. Progress images
     * are filled after the dialog is shown.
     */
    public void setOverviewMode() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.overview_select);
        dialog.setTitle("W\u00e4hle eine Darstellung");

        RelativeLayout distanceSelect = (RelativeLayout) dialog.findViewById(R.id.rl_tacho_overview_selector);
        RelativeLayout timeSelect = (RelativeLayout) dialog.findViewById(R.id.rl_time_overview_selector);
        RelativeLayout tempoSelect = (RelativeLayout) dialog.findViewById(R.id.rl_tempo_overview_selector);

        TextView selectDistanceDone = (TextView) dialog.findViewById(R.id.tv_overview_done);
        TextView selectDistanceTotal = (TextView) dialog.findViewById(R.id.tv_overview_total);
        TextView selectDistanceRemaining = (TextView) dialog.findViewById(R.id.tv_overview_remaining);

        TextView selectTimeDone = (TextView) dialog.findViewById(R.id.tv_doneTime);
        TextView selectTimeTotal = (TextView) dialog.findViewById(R.id.tv_totalTime);
        TextView selectTimeRemaining = (TextView) dialog.findViewById(R.id.tv_remainingTime);

        TextView selectTempoAverage = (TextView) dialog.findViewById(R.id.tv_averageTempo);
        TextView selectTempoCurrent = (TextView) dialog.findViewById(R.id.tv_currentTempo);
        TextView selectTempoMax = (TextView) dialog.findViewById(R.id.tv_maxTempo);

        // Values are refreshed from GPSService before anything is shown.
        distanceDone = GPSService.getDistanceDone();
        timeDone = GPSService.getTimeDone();

        // When a reference tour is shown, the nearest reference point gives the distance already
        // covered on it, and the remaining distance is reference total minus that; with no closer
        // part left, "- -" is shown.
        if (GPSService.showReferenceRecording && (GPSService.referenceDistanceTotal > 0)) {
            ImageView progressCircle = (ImageView) dialog.findViewById(R.id.iv_progress_filled_holder);
            // The result goes into foundDistance, foundDistanceDone and foundTimeDone, which the
            // lines below read.
            findClosestPoint(GPSService.deliverLocation());
            if((GPSService.referenceDistanceTotal - foundDistanceDone) > 0) {
                selectDistanceRemaining.setText(df1.format(GPSService.referenceDistanceTotal - foundDistanceDone));
            } else {
                selectDistanceRemaining.setText("- -");
            }
            selectDistanceDone.setText(df1.format(foundDistanceDone));
            selectDistanceTotal.setText(df1.format((distanceDone + (GPSService.referenceDistanceTotal - foundDistanceDone))));
            distanceTotal = GPSService.referenceDistanceTotal;
            // If the nearest point is farther away than the reference total, the distance done is
            // treated as 0.
            if(foundDistance / 1000 > distanceTotal) {
                distanceDone = 0;
            }
            // Percentage clamped to 0..100: 3 done of a 12 total gives 25.
            int progress = (int) Math.floor((distanceDone / GPSService.referenceDistanceTotal)*100);
            if(progress < 0) {
                progress = 0;
            } else if(progress > 100) {
                progress = 100;
            }
            if(progressCircle.getWidth() > 0) {
                progressCircle.setImageBitmap(TourMapHelper.drawProgessCircle(cxt, progressCircle, progress));
            }
        }

        //if in follow mode:
        if (GPSService.showReferenceRecording && (GPSService.referenceDistanceTotal > 0)) {
            // Following a reference, the total is the reference length and the remaining part is
            // what lies beyond the nearest point; otherwise GPSService's own total is used.
            distanceTotal = GPSService.referenceDistanceTotal;
            distanceRemaining = distanceTotal - foundDistanceDone;
        } else {
            distanceTotal = GPSService.getDistanceTotal();
        }

        // Both figures are divided by 1000 here, and a negative remaining distance is clamped to
        // 0.
        distanceTotal = distanceTotal / 1000;

        distanceRemaining = distanceRemaining / 1000;
        if(distanceRemaining < 0)  {
            distanceRemaining = 0;
        }

        selectDistanceDone.setText(df1.format(distanceDone));
        // The total is never shown smaller than the distance already done.
        if(distanceTotal < distanceDone ) distanceTotal = distanceDone;
        // These texts overwrite the ones set in the reference block above.
        selectDistanceTotal.setText(df1.format((distanceDone + (GPSService.referenceDistanceTotal - foundDistanceDone)))); //should be standard Mode
        selectDistanceRemaining.setText(df1.format(GPSService.referenceDistanceTotal - foundDistanceDone));

        // Hours and zero-padded minutes: 1 and 5 become "1:05".
        selectTimeDone.setText(String.valueOf(GPSService.tempHours)  + ":" + String.format("%02d", GPSService.tempMinutes));

        // Elapsed minutes used for the time progress image below.
        double timeDoneNew =  GPSService.tempHours * 60 + GPSService.tempMinutes;
        double timeTotalNew;

        //if in follow Mode:
        if (GPSService.showReferenceRecording && (GPSService.referenceTimeTotal > 0)) {
            // Reference time in minutes, split for display: 135 becomes "2:15"; the remaining time
            // is that total minus the time at the nearest reference point.
            float temp = GPSService.referenceTimeTotal;

            tempHours = (int) temp / 60;
            tempMinutes = (int) temp % 60;
            timeTotal = temp;

            selectTimeTotal.setText(String.valueOf(tempHours) + ":" + String.format("%02d", tempMinutes)); //should be standard Mode

            timeTotalNew = tempHours * 60 + tempMinutes;

            temp = (GPSService.referenceTimeTotal - foundTimeDone);
            tempHours = (int) temp / 60;
            tempMinutes = (int) temp % 60;
            timeTotal = temp;
            selectTimeRemaining.setText(String.valueOf(tempHours) + ":" + String.valueOf(tempMinutes));
        } else {
            // Without a reference tour the total equals the elapsed time and the remaining time is
            // "- -".
            selectTimeTotal.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes)); //should be standard Mode
            timeTotalNew = GPSService.tempHours * 60 + GPSService.tempMinutes;
            selectTimeRemaining.setText("- -");
        }

        remainingUnit.setText("h");

        tempoAverage = GPSService.getTempoAverage();
        tempoCurrent = GPSService.getTempoCurrent();
        tempoMax = GPSService.getTempoMax();

        if(tempoAverage > 0) selectTempoAverage.setText(String.valueOf(df1.format(tempoAverage)));
        if(tempoCurrent > 0) selectTempoCurrent.setText(String.valueOf(df1.format(tempoCurrent)));
        if(tempoMax > 0) selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));

        // Switches the panel to distance mode and refreshes it before closing the dialog.
        distanceSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // overviewMode is set first so the updateOverviewMode call below fills the
                // distance rows.
                overviewMode = 0;

                doneText.setText("Zur\u00fcckgelegt");
                if(distanceDone > 0) {
                    doneValue.setText(df1.format(distanceDone));
                } else {
                    doneValue.setText("- -");
                }
                doneUnit.setText("km");

                totalText.setText("Gesamt");
                if(distanceTotal > 0) {
                    totalValue.setText(df1.format(distanceTotal));
                } else {
                    totalValue.setText("- -");
                }
                totalUnit.setText("km");

                remainingText.setText("Verbleibend");
                if(distanceRemaining > 0) {
                    remainingValue.setText(df1.format(distanceRemaining));
                } else {
                    remainingValue.setText("- -");
                }
                remainingUnit.setText("km");

                updateOverviewMode();

                dialog.dismiss();
            }
        });

        // Switches the panel to time mode; with a reference tour, total and remaining come from
        // the reference time, otherwise only the elapsed time is shown.
        timeSelect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                overviewMode = 1;

                doneText.setText("Vergangen");
                totalText.setText("Gesamt");

                if(timeDone > 0) {
                    doneValue.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes));
                    totalValue.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes)); //Standard Mode
                    selectTimeDone.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes));
                    selectTimeTotal.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes)); //Standard Mode
                } else {
                    remainingValue.setText("- -");
                }

                // Remaining time here is the reference total minus the elapsed time: 135 minus 90
                // gives "0:45".
                if (GPSService.showReferenceRecording && (GPSService.referenceTimeTotal > 0)) {
                    float temp = (float)GPSService.referenceTimeTotal;

                    tempHours = (int) temp / 60;
                    tempMinutes = (int) temp % 60;
                    timeTotal = temp;

                    totalValue.setText(String.valueOf(tempHours)+ ":" + String.format("%02d", tempMinutes));

                    temp = (GPSService.referenceTimeTotal - timeDone);

                    tempHours = (int) temp / 60;
                    tempMinutes = (int) temp % 60;

                    remainingValue.setText(String.valueOf(tempHours) + ":" + String.format("%02d", tempMinutes));
                } else {
                    selectTimeTotal.setText(String.valueOf(tempHours) + ":" + String.format("%02d", tempMinutes)); //Standard Mode
                    selectTimeRemaining.setText("- -");
                }

                doneUnit.setText("h");
                totalUnit.setText("h");

                remainingText.setText("Verbleibend");

                dialog.dismiss();
            }
        });

        // Switches the panel to speed mode: average, current and maximum in km/h, with "- -" for
        // zeros.
        tempoSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                overviewMode = 2;

                doneText.setText("Duchschnitt");

                tempoAverage = GPSService.getTempoAverage();
                tempoCurrent = GPSService.getTempoCurrent();
                tempoMax = GPSService.getTempoMax();

                // A reference tour's maximum speed raises GPSService's maximum if it is higher.
                if (GPSService.referenceTempoMax > tempoMax) {
                    GPSService.tempoMax = GPSService.referenceTempoMax;
                }

                if(tempoAverage > 0) selectTempoAverage.setText(String.valueOf(df1.format(tempoAverage)));
                if(tempoCurrent > 0) selectTempoCurrent.setText(String.valueOf(df1.format(tempoCurrent)));
                if(tempoMax > 0) selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));


                if(tempoAverage > 0) {
                    doneValue.setText(String.valueOf(df1.format(tempoAverage)));
                    selectTempoAverage.setText(String.valueOf(df1.format(tempoAverage)));
                } else {
                    doneValue.setText("- -");
                }

                doneUnit.setText("km/h");

                totalText.setText("Aktuell");

                if(tempoCurrent > 0) {
                    totalValue.setText(String.valueOf(df1.format(tempoCurrent)));
                    selectTempoCurrent.setText(String.valueOf(df1.format(tempoCurrent)));
                } else {
                    totalValue.setText("- -");
                }

                totalUnit.setText("km/h");
                remainingText.setText("Maximal");

                if(tempoMax > 0) {
                    remainingValue.setText(String.valueOf(df1.format(tempoMax)));
                    selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));
                } else {
                    remainingValue.setText("- -");
                }

                remainingUnit.setText("km/h");

                dialog.dismiss();
            }
        });
        // The dialog is shown before the progress images are set, because their views get a size
        // only after layout.
        dialog.show();

        // One progress image per row: distance, time and speed.
        ImageView progressDistance = (ImageView) dialog.findViewById(R.id.iv_progress_filled_holder);
        ImageView progressTime = (ImageView) dialog.findViewById(R.id.ImageView01);
        ImageView progressTempo = (ImageView) dialog.findViewById(R.id.ImageView03);

        int progress = 0;

        // Percentages come from ProgressImage.getProgressPercent and are drawn once each view has
        // been laid out.
        progress = ProgressImage.getProgressPercent(GPSService.distanceDone, (GPSService.distanceDone + distanceTotal - foundDistanceDone)/1000);
        ProgressImage.setProgressAfterLayout(this, progressDistance, progress);

        progress = ProgressImage.getProgressPercent(timeDoneNew, timeTotalNew);
        ProgressImage.setProgressAfterLayout(this, progressTime, progress);

        // Current speed against the maximum speed.
        progress = ProgressImage.getProgressPercent(tempoCurrent, tempoMax);
        ProgressImage.setProgressAfterLayout(this, progressTempo, progress);
    }

    /**
     * Refreshes the main panel for the current overviewMode; called after every location and
     * update broadcast, after a mode change, and from onResume. With a reference tour, the nearest
     * reference point is found first so the derived figures are current.
     */
    public void updateOverviewMode() {

        int progress = 0; // progress for Progress circle
        final ImageView progressCircle = (ImageView) findViewById(R.id.iv_progress_filled_holder_main);

        // Runs before the mode branches so foundDistanceDone and foundTimeDone are up to date for
        // them.
        if (GPSService.showReferenceRecording && (GPSService.referenceDistanceTotal > 0)) {
            findClosestPoint(GPSService.deliverLocation());
        }

        if (overviewMode == 0) {

            distanceDone = GPSService.getDistanceDone();
            // Following a reference: remaining is the reference total minus the distance at the
            // nearest point, or the whole reference total before any distance is covered.
            if (GPSService.showReferenceRecording && (GPSService.referenceDistanceTotal > 0)) {
                if(GPSService.getDistanceDone() > 0) {
                    distanceDone = GPSService.getDistanceDone();
                }
                if(distanceDone > 0) {
                    remainingValue.setText(df1.format(GPSService.referenceDistanceTotal - foundDistanceDone));
                } else {
                    remainingValue.setText(df1.format(GPSService.referenceDistanceTotal));
                }
                distanceTotal = GPSService.referenceDistanceTotal;
            } else {
                // Without a reference the remaining distance shows "- -"; the formatted value
                // written first is replaced at once.
                remainingValue.setText(df1.format(distanceRemaining));
                distanceTotal = distanceDone;
                remainingValue.setText("- -");
                remainingUnit.setText("km");
            }

            doneText.setText("Zur\u00fcckgelegt");
            if(distanceDone > 0) {
                doneValue.setText(df1.format(distanceDone));
            } else {
                doneValue.setText("- -");
            }
            doneUnit.setText("km");

            totalText.setText("Gesamt");
            // Total is distance done plus what is left of the reference tour, or "- -" when there
            // is no total.
            if(distanceTotal > 0) {
                totalValue.setText(df1.format(distanceDone + (GPSService.referenceDistanceTotal - foundDistanceDone)));
            } else {
                totalValue.setText("- -");
            }

            totalUnit.setText("km");

            remainingText.setText("Verbleibend");

            //Progress Circle
            progress = 0;
            // Distance done against done plus remaining: 3 done with 9 left gives 3 of 12.
            progress = ProgressImage.getProgressPercent(distanceDone, (distanceDone + (GPSService.referenceDistanceTotal - foundDistanceDone)));
            ProgressImage.setProgress(this, progressCircle, progress);
        } else if (overviewMode == 1) {

            doneText.setText("Vergangen");

            if (GPSService.showReferenceRecording && (GPSService.referenceTimeTotal > 0)) {
                String totalTimeString = GPSService.referenceTour.get(GPSService.referenceTour.size()-1).get(6).toString();
                double totalTime = Double.parseDouble(totalTimeString);
            }

            // Elapsed time from GPSService; 0 shows "- -" for both done and total.
            timeDone = GPSService.getTimeDone();

            if(timeDone > 0) {
                doneValue.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes));
                totalValue.setText(String.valueOf(GPSService.tempHours) + ":" + String.format("%02d", GPSService.tempMinutes));
            } else {
                totalValue.setText("- -");
                doneValue.setText("- -");
            }

            // Following a reference, remaining time is reference total minus the time at the
            // nearest point, as hours and zero-padded minutes.
            if (GPSService.showReferenceRecording && (GPSService.referenceTimeTotal > 0)) {
                float temp = (GPSService.referenceTimeTotal - foundTimeDone);
                tempHours = (int) temp / 60;
                tempMinutes = (int) temp % 60;
                timeTotal = temp;
                remainingValue.setText(String.valueOf(tempHours) + ":" + String.format("%02d", tempMinutes));
            } else {
                if(timeRemaining > 0) {
                    remainingValue.setText(String.valueOf(timeRemaining));
                } else {
                    remainingValue.setText("- -");
                }
            }

            doneUnit.setText("h");
            totalUnit.setText("h");

            remainingText.setText("Verbleibend");
            timeRemaining = 0;
            remainingUnit.setText("h");

            // With a reference tour the total shows the reference duration instead of the elapsed
            // time.
            if (GPSService.showReferenceRecording && (GPSService.referenceTimeTotal > 0)) {
                float temp = GPSService.referenceTimeTotal;
                tempHours = (int) temp / 60;
                tempMinutes = (int) temp % 60;
                timeTotal = temp;
                totalValue.setText(String.valueOf(tempHours) + ":" + String.format("%02d", tempMinutes));
            }

            //Progress circle
            progress = ProgressImage.getProgressPercent(GPSService.getTimeDone(), GPSService.referenceTimeTotal);
            // Elapsed time against the reference duration.
            ProgressImage.setProgress(this, progressCircle, progress);

        } else if (overviewMode == 2) {

            // Speed mode uses df2 for the values.
            doneText.setText("Duchschnitt");

            tempoAverage =  GPSService.getTempoAverage();
            if(tempoAverage > 0) {
                doneValue.setText(String.valueOf(df2.format(tempoAverage)));
            } else {
                doneValue.setText("- -");
            }
            doneUnit.setText("km/h");

            totalText.setText("Aktuell");
            tempoCurrent = GPSService.getTempoCurrent();
            if(tempoCurrent > 0) {
                totalValue.setText(String.valueOf(df2.format(tempoCurrent)));
            } else {
                totalValue.setText("- -");
            }
            totalUnit.setText("km/h");

            remainingText.setText("Maximal");
            tempoMax = GPSService.getTempoMax();
            if(tempoMax > 0) {
                remainingValue.setText(String.valueOf(df2.format(tempoMax)));
            } else {
                remainingValue.setText("- -");
            }

            remainingUnit.setText("km/h");

            //Progress Circle
            progress = ProgressImage.getProgressPercent(tempoCurrent, tempoMax);
            ProgressImage.setProgress(this, progressCircle, progress);
        }
    }

    /**
     * Offers stop, pause or cancel for a running recording; stop opens a second dialog to name and
     * save the tour or discard it.
     */
    public void recordingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.recording_dialog);


        // The dialog window is stretched to full width with content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        RelativeLayout recordingStop = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_stopRecording);
        RelativeLayout recordingPause = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_pauseRecording);
        RelativeLayout recordingCancel = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_cancelRecording);

        recordingStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Second dialog with the name field and save and discard buttons.
                final Dialog dialog2 = new Dialog(Main_Map_Activity.this);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.save_recording_dialog);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog2.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                final EditText tournameEdit = (EditText) dialog2.findViewById(R.id.editTextSaveTour);
                RelativeLayout saveTour = (RelativeLayout) dialog2.findViewById(R.id.rl_dialog_save_tour);
                RelativeLayout saveTourCancel = (RelativeLayout) dialog2.findViewById(R.id.rl_dialog_save_cancel);
                saveTour.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // The raw text is stored in tourName and the preferences before it is
                        // cleaned up for use as a file name.
                        String temp = tournameEdit.getText().toString();
                        tourName = temp;

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
                        spe = prefs.edit();
                        spe.putString("tourName", tourName);
                        spe.commit();

                        // An empty name becomes "tour".
                        if(temp == null || temp.isEmpty()) {
                            temp = "tour";
                        }
                        // Removes everything except letters, digits, underscore and whitespace:
                        // "Alm-Tour!" becomes "AlmTour".
                        temp = temp.replaceAll("[^\\w\\s]", ""); //remove special chars
                        // Returns false when the recording is too short to save.
                        boolean response = RecordingHelper.saveTourRecording(temp, distanceDone, GPSService.timeDone, Main_Map_Activity.this);

                        // On a too-short recording only a notice appears, and the recording keeps
                        // running.
                        if(!response) { //recording too short to save
                            dialog2.dismiss();
                            builder.setTitle("Speichern nicht m\u00f6glich");
                            builder.setMessage("Deine Strecke ist zu kurz zum Speichern.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // The upload task starts only after a successful save.
                            new Main_Map_Activity.uploadTask().execute(temp);

                            // After a successful save: recording off, button back to green, tacho
                            // reset and panel refreshed.
                            RecordingHelper.setIsRecording(false, cxt);

                            Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                            btnRecording.setBackgroundDrawable(d);
                            btnRecording.setText("Los geht's");

                            // The reset runs before updateOverviewMode, so the panel shows zeros.
                            RecordingHelper.resetTacho();
                            updateOverviewMode();

                            if(anotherItemizedIconOverlay != null) {
                                mapView.getOverlays().remove(anotherItemizedIconOverlay);
                                mapView.getOverlays().add(anotherItemizedIconOverlay);
                            }
                            // The position marker is moved to the top and gets an item at the last
                            // broadcast fix.
                            if(myItemizedOverlay != null) {
                                mapView.getOverlays().remove(myItemizedOverlay);
                                mapView.getOverlays().add(myItemizedOverlay);
                                GeoPoint location = new GeoPoint((int) (sendLat*1000000), (int) (sendLng*1000000));
                                if(location != null) {
                                    myItemizedOverlay.addItem(location, "Standort", "Standort");
                                }
                            }

                            mapView.invalidate();
                            dialog2.dismiss();
                            showSaveSuccess();
                        }
                    }
                });

                //Save recording cancel
                saveTourCancel.setOnClickListener(new View.OnClickListener() {

                    // Discarding asks for confirmation; on yes, the recorder gets a new empty path
                    // with stroke 7.5, recording stops, overlays and photo names are cleared and
                    // the reference tour is hidden.
                    public void onClick(View v) {

                        dialog2.dismiss();
                        builder.setMessage("Aufnahme l\u00f6schen?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("JA", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // A new path replaces the old one so the next recording does not
                                // start with old points.
                                RecordingHelper.myPath = null;
                                RecordingHelper.myPath = new PathOverlay(0xFF3C8F9C,cxt);
                                Paint pPaint = RecordingHelper.myPath.getPaint();
                                pPaint.setStrokeWidth(7.5f);
                                RecordingHelper.myPath.setPaint(pPaint);

                                RecordingHelper.stopRecording(cxt);
                                RecordingHelper.setIsRecording(false, cxt);

                                Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                                btnRecording.setBackgroundDrawable(d);
                                btnRecording.setText("Los geht's");

                                // Clears the overlays parked in GPSService too, otherwise onResume
                                // would bring them back.
                                GPSService.clearOverlays(cxt);

                                mapView.getOverlays().clear();
                                GPSService.showReferenceRecording = false;
                                PhotoFileNames.clear();

                                RecordingHelper.resetTacho();
                                updateOverviewMode();

                                if(anotherItemizedIconOverlay != null) {
                                    mapView.getOverlays().remove(anotherItemizedIconOverlay);
                                    mapView.getOverlays().add(anotherItemizedIconOverlay);
                                }
                                if(myItemizedOverlay != null) {
                                    mapView.getOverlays().remove(myItemizedOverlay);
                                    mapView.getOverlays().add(myItemizedOverlay);
                                    GeoPoint location = new GeoPoint((int) (sendLat*1000000), (int) (sendLng*1000000));
                                    if(location != null) {
                                        myItemizedOverlay.addItem(location, "Standort", "Standort");
                                    }
                                }

                                mapView.invalidate();
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

                // The first dialog closes before the save dialog opens.
                dialog.dismiss();

                dialog2.show();
            }

        });

        // Pausing turns recording off and paused on, then saves a temporary recording that the
        // resume path in pauseDialog and onResume load again.
        recordingPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                RecordingHelper.setIsRecording(false, cxt);
                RecordingHelper.setIsPaused(true, cxt);

                Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                btnRecording.setBackgroundDrawable(d);
                btnRecording.setText("Los geht's");

                // Written to storage so a paused recording survives the activity being destroyed.
                RecordingHelper.saveTempTourRecording(Main_Map_Activity.this);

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

    /**
     * Confirms the save; its OK button clears the map, the photo names, the overlays parked in
     * GPSService and the reference mode.
     */
    public void showSaveSuccess() {

        builder.setMessage("Deine Tour wird gesichert. Danach findest Du sie im 'Album' in 'Mein Rother'");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {

                // The map is cleared here, after the user confirms, not when the save itself
                // finishes.
                mapView.getOverlays().clear();
                PhotoFileNames.clear();
                GPSService.clearOverlays(cxt);
                GPSService.showReferenceRecording = false;

                if(anotherItemizedIconOverlay != null) {
                    mapView.getOverlays().remove(anotherItemizedIconOverlay);
                    mapView.getOverlays().add(anotherItemizedIconOverlay);
                }

                mapView.invalidate();
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    //Save recording mode when switching orientation
    boolean savedIsRecording;
    /**
     * Shared editor for the preference writes in this class; each user fetches a fresh one before
     * writing.
     */
    SharedPreferences.Editor spe;

    /**
     * Parks overlays in GPSService, saves a temporary recording while recording, and puts the
     * start time, recording flag, photo names and zoom level into the bundle or GPSService; an
     * exception only logs and leaves the rest unsaved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Overlays cannot go into the bundle, so they are kept in GPSService statics instead.
            GPSService.storeOverlays(anotherOverlayItemArray, myPath, myItemizedOverlay, PhotoFileNames);
            if(RecordingHelper.checkIsRecording()) {
                RecordingHelper.saveTempTourRecording(this);
            }

            // Skipped when no recording was started, which is why onCreate tests the restored
            // value for > 0.
            if(recordingStartTimestamp != null) {
                outState.putLong("recordingStartTimestamp", recordingStartTimestamp);
            }

            outState.putBoolean("isRecording", RecordingHelper.checkIsRecording());
            outState.putStringArrayList("photoFileNames", PhotoFileNames);

            // Read back by onCreate and onResume to keep the zoom across recreation.
            GPSService.storedZoomLevel = mapView.getZoomLevel();

        } catch(Exception e) {
            Log.e("Save isRecording", e.toString());
        }
    }

    /**
     * Rebuilds the map from stored state: restores follow mode, picks a user position, restores a
     * running recording with its path and photo markers or centers on the user, re-adds reference
     * overlays, refreshes the panel and redraws the position; super.onResume runs last.
     */
    @Override
    protected void onResume() {

        // Follow mode comes back from GPSService, where the position button mirrored it.
        positionStatus = GPSService.mapPositionStatus;
        Location userLocation = null;
        // Position fallback: GPSService's live location, then its last known location, then the
        // recorder's current point.
        if(GPSService.location != null) {
            userLocation = GPSService.location;
        } else {
            userLocation = GPSService.getLastLocation();
        }

        GeoPoint userPoint = null;

        if(userLocation != null) {
            // Microdegrees: 11.575 becomes 11575000.
            userPoint = new GeoPoint((int) (userLocation.getLatitude() * 1e6), (int) (userLocation.getLongitude() * 1e6));
        } else {
            // May give a point at 0, 0 if the recorder has no position either.
            userPoint = RecordingHelper.makeRecordGeoPoint(RecordingHelper.getCurrentLng(), RecordingHelper.getCurrentLat());
        }

        // Preferences outlive the activity, so they decide whether a recording was running.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        savedIsRecording = prefs.getBoolean("isRecording", false);
        boolean isPaused = prefs.getBoolean("isPaused", false);

        // Only a running, unpaused recording is restored here; a paused one waits for pauseDialog.
        if (savedIsRecording && !isPaused) { //is recording

            // The tour held in GPSService is preferred; the temporary file written on pause or
            // state save is the fallback.
            if(GPSService.getStoredTour() != null) {
                RecordingHelper.setRecordedTour(GPSService.getStoredTour());
            } else {
                RecordingHelper.loadTempTourRecording(cxt);
            }

            RecordingHelper.setIsRecording(true, cxt);
            Drawable d = getResources().getDrawable(R.drawable.button_red_rounded);
            btnRecording.setBackgroundDrawable(d);
            btnRecording.setText("Aufnahme Anhalten");

            GeoPoint lastSavedPoint;
            lastSavedPoint = RecordingHelper.lastSavedPoint;

            // Path fallback: this field, then GPSService.storedPath, then GPSService.getPath, then
            // the path loaded by RecordingHelper.
            if(myPath == null) {
                myPath = GPSService.storedPath;
            }

            // The map is centered on the last saved point only when the path had to be reloaded.
            if(myPath == null) {
                if(GPSService.getPath(cxt) != null) {
                    myPath = GPSService.getPath(cxt);
                } else {
                    myPath = RecordingHelper.getLoadedPath();
                }

                if(mapController != null && lastSavedPoint != null) {
                    mapController.setCenter(lastSavedPoint);
                }

                if(myItemizedOverlay == null) {
                    myItemizedOverlay = GPSService.storedItemizedOverlay;
                }
            }

            // Photo markers come from GPSService when this static list is empty, and a new overlay
            // is built around them.
            if(anotherOverlayItemArray == null) {
                anotherOverlayItemArray = GPSService.storedOverlayItemArray;
            }
            MyOwnItemizedOverlay anotherItemizedIconOverlay = null;
            if(anotherOverlayItemArray != null) {
                anotherItemizedIconOverlay = new MyOwnItemizedOverlay(this, anotherOverlayItemArray);
            }

            if(mapView != null) {

                // Cleared and rebuilt in the order path, photo markers, position marker.
                mapView.getOverlays().clear();
                if(myPath != null) {
                    mapView.getOverlays().remove(myPath);
                    mapView.getOverlays().add(myPath);
                }
                if(anotherItemizedIconOverlay != null) {
                    mapView.getOverlays().remove(anotherItemizedIconOverlay);
                    mapView.getOverlays().add(anotherItemizedIconOverlay);
                }
                if(myItemizedOverlay != null) {
                    mapView.getOverlays().remove(myItemizedOverlay);
                    mapView.getOverlays().add(myItemizedOverlay);
                }
            }

            // The photo names are taken from GPSService only when the local list is empty, keeping
            // the marker order.
            if(PhotoFileNames.size() <= 0 && GPSService.storedPhotoFileNames != null && GPSService.storedPhotoFileNames.size() > 0) {
                PhotoFileNames = GPSService.storedPhotoFileNames;
            }

            // Entries holding the text "null" are dropped so the list has only real file names.
            ArrayList<String> temp = new ArrayList<String>();
            for(int i = 0; i < PhotoFileNames.size(); i++) { // remove "null" entries
                if(!PhotoFileNames.get(i).equals("null")) {
                    temp.add(PhotoFileNames.get(i));
                }
            }
            PhotoFileNames = temp;
        } else {
            // Without a recording the map simply centers on the user's position.
            if(mapController != null) mapController.setCenter(userPoint);
        }
        // A shown reference tour gets its path, marker overlays and title back on every resume.
        if(GPSService.showReferenceRecording == true) {

            if(GPSService.referencePath != null) {
                // The title comes from RecordingMap_Activity.tourName.
                TextView title = (TextView) findViewById(R.id.txt_Topbar_tourMap);
                if(title != null) {
                    title.setText(RecordingMap_Activity.tourName);
                }
                mapView.getOverlays().remove(GPSService.referencePath);
                mapView.getOverlays().add(GPSService.referencePath);
            }

            if(GPSService.referenceItemizedOverlay != null) {
                mapView.getOverlays().remove(GPSService.referenceItemizedOverlay);
                mapView.getOverlays().add(GPSService.referenceItemizedOverlay);
            }

            if(GPSService.referenceOverlayItemArray != null) {

                ReferenceItemizedOverlay referenceOverlayItems = null;
                referenceOverlayItems = new ReferenceItemizedOverlay(this, GPSService.referenceOverlayItemArray);

                mapView.getOverlays().remove(referenceOverlayItems);
                mapView.getOverlays().add(referenceOverlayItems);

                // Reference photo names are filtered the same way, with "null" entries dropped.
                if(GPSService.referencePhotoFileNames != null && GPSService.referencePhotoFileNames.size() > 0) {
                    ArrayList<String> temp = new ArrayList<String>();
                    for(int i = 0; i < GPSService.referencePhotoFileNames.size(); i++) {
                        if(!GPSService.referencePhotoFileNames.get(i).equals("null")) {
                            temp.add(GPSService.referencePhotoFileNames.get(i));
                        }
                    }
                    referencePhotoFileNames = temp;
                }
            }
        }

        // The panel is refreshed after the recording state and reference data are back in place.
        updateOverviewMode();
        mapView.invalidate();

        // With a known location, the map is redrawn from GPSService's previous fix when that is
        // not 0.
        if(mapView != null && userLocation != null) {
            if(GPSService.sendLatOld != 0 && GPSService.sendLngOld != 0) {
                updateMap(GPSService.sendLatOld,GPSService.sendLngOld, null);
            }
        } else {
            if(userLocation != null) {
                updateMap(userLocation.getLatitude(),userLocation.getLongitude(), null);
            }
        }

        // The stored zoom is reapplied last, after the centering calls above.
        if(mapController != null) {
            if(GPSService.storedZoomLevel > 0) {
                mapController.setZoom(GPSService.storedZoomLevel);
            }
        }
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The map entry is hidden because this screen already is the map.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        // Requires a menu_karte item in R.menu.menu; findItem would return null otherwise.
        menu.findItem(R.id.menu_karte).setVisible(false);
        return true;
    }	

	/**
	 * Opens other screens from the menu; exit during a recording asks first, and confirming
	 * discards the recording and clears overlays. Every branch returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

			case R.id.menu_karte: {
				Intent mapIntent = new Intent(cxt, Main_Map_Activity.class);
				startActivity(mapIntent);
				break;
			}
			case R.id.menu_meinrother: {
				Intent myrotherIntent = new Intent(cxt, MyRother_Activity.class);
				startActivity(myrotherIntent);
				break;
			}
			case R.id.menu_exit: {

                // Only a running recording needs confirmation; otherwise the app exits at once.
                if (RecordingHelper.checkIsRecording()) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
                    alertDialogBuilder.setTitle("Aufnahme verlassen");
                    alertDialogBuilder
                            .setMessage("Willst Du die Aufzeichnung wirklich verlassen?")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alertdialog,	int id) {
                                    alertdialog.cancel();

                                    // Confirming replaces the recorder's path, stops recording,
                                    // clears paused state, stored overlays and reference mode
                                    // before leaving.
                                    RecordingHelper.myPath = null;
                                    RecordingHelper.myPath = new PathOverlay(0xFF3C8F9C, cxt);
                                    Paint pPaint = RecordingHelper.myPath.getPaint();
                                    pPaint.setStrokeWidth(7.5f);
                                    RecordingHelper.myPath.setPaint(pPaint);

                                    RecordingHelper.stopRecording(cxt);
                                    RecordingHelper.setIsPaused(false, cxt);

                                    Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                                    btnRecording.setBackgroundDrawable(d);
                                    btnRecording.setText("Los geht's");

                                    GPSService.clearOverlays(cxt);

                                    mapView.getOverlays().remove(myItemizedOverlay);
                                    mapView.getOverlays().remove(myPath);

                                    mapView.getOverlays().clear();
                                    GPSService.showReferenceRecording = false;

                                    // CLEAR_TOP with the "Exit me" extra sends the user back to
                                    // Main_Activity, and finish closes this screen.
                                    Intent intent = new Intent(cxt,
                                            Main_Activity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("Exit me", true);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alertdialog, int id) {
                                    alertdialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    // Same exit without a recording to discard.
                    Intent intent = new Intent(cxt,	Main_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Exit me", true);
                    startActivity(intent);
                    finish();
                }

				break;
			}
			case R.id.menu_guides: {
				Intent guidesIntent = new Intent(cxt, Guides_Activity.class);
				startActivity(guidesIntent);
				break;
			}
		}
		// false for every item, including the ones handled here.
		return false;
	}

    /**
     * Offers resume, stop or cancel for a paused recording; stop opens the same save-or-discard
     * dialog as recordingDialog, but its save path starts no upload and also clears the paused
     * state.
     */
    public void pauseDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pause_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        RelativeLayout recordingResume = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_resumeRecording);
        RelativeLayout recordingStop = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_stopPausedRecording);
        RelativeLayout recordingCancel = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_cancelRecording);

        // Builds the name dialog for a paused recording.
        recordingStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final Dialog dialog2 = new Dialog(Main_Map_Activity.this);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.save_recording_dialog);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog2.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                final EditText tournameEdit = (EditText) dialog2.findViewById(R.id.editTextSaveTour);
                RelativeLayout saveTour = (RelativeLayout) dialog2.findViewById(R.id.rl_dialog_save_tour);
                RelativeLayout saveTourCancel = (RelativeLayout) dialog2.findViewById(R.id.rl_dialog_save_cancel);

                saveTour.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        String temp = tournameEdit.getText().toString();
                        tourName = temp;

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
                        spe = prefs.edit();
                        spe.putString("tourName", tourName);
                        spe.commit();

                        if(temp == null || temp.isEmpty()) {
                            temp = "tour";
                        }
                        temp = temp.replaceAll("[^\\w\\s]", ""); //remove special chars

                        // Saving works on the paused recording; on success the recorder gets a new
                        // empty path, recording stops, paused is cleared and a new photo marker
                        // list is started.
                        boolean response = RecordingHelper.saveTourRecording(temp, distanceDone, GPSService.timeDone, Main_Map_Activity.this);
                        if(!response) { //recording too short to save
                            dialog2.dismiss();
                            builder.setTitle("Speichern nicht m\u00f6glich");
                            builder.setMessage("Deine Strecke ist zu kurz zum Speichern.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("JA", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // A new path with stroke 7.5 replaces the saved one so the next
                            // recording starts empty.
                            RecordingHelper.myPath = null;
                            RecordingHelper.myPath = new PathOverlay(0xFF3C8F9C,cxt);
                            Paint pPaint = RecordingHelper.myPath.getPaint();
                            pPaint.setStrokeWidth(7.5f);
                            RecordingHelper.myPath.setPaint(pPaint);

                            RecordingHelper.stopRecording(cxt);
                            RecordingHelper.setIsPaused(false, cxt);

                            Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                            btnRecording.setBackgroundDrawable(d);
                            btnRecording.setText("Los geht's");

                            // A new list is started so old photo markers are not reused on the
                            // next recording.
                            anotherOverlayItemArray = new ArrayList<OverlayItem>();
                            mapView.getOverlays().clear();
                            GPSService.showReferenceRecording = false;
                            dialog2.dismiss();
                            showSaveSuccess();
                        }
                    }
                });

                //Save recording cancel
                saveTourCancel.setOnClickListener(new View.OnClickListener() {

                    // Discard after confirmation: stops recording and clears both the recording
                    // and the paused flags, the stored overlays and the reference mode.
                    public void onClick(View v) {

                        dialog2.dismiss();
                        builder.setMessage("Aufnahme l\u00f6schen?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("JA", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // Same reset as in recordingDialog, plus paused set to false.
                                RecordingHelper.myPath = null;
                                RecordingHelper.myPath = new PathOverlay(0xFF3C8F9C,cxt);
                                Paint pPaint = RecordingHelper.myPath.getPaint();
                                pPaint.setStrokeWidth(7.5f);
                                RecordingHelper.myPath.setPaint(pPaint);

                                RecordingHelper.stopRecording(cxt);
                                RecordingHelper.setIsRecording(false, cxt);
                                RecordingHelper.setIsPaused(false, cxt);

                                Drawable d = getResources().getDrawable(R.drawable.button_green_rounded);
                                btnRecording.setBackgroundDrawable(d);
                                btnRecording.setText("Los geht's");

                                GPSService.clearOverlays(cxt);

                                mapView.getOverlays().clear();
                                GPSService.showReferenceRecording = false;

                                if(anotherItemizedIconOverlay != null) {

                                    mapView.getOverlays().add(anotherItemizedIconOverlay);
                                }
                                mapView.invalidate();
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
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

        // Resuming sets recording on and paused off, reloads the tour from GPSService or the
        // temporary file, takes its path, restores GPSService's last values and refreshes the
        // panel.
        recordingResume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                RecordingHelper.setIsRecording(true, cxt);
                RecordingHelper.setIsPaused(false, cxt);

                Drawable d = getResources().getDrawable(R.drawable.button_red_rounded);
                btnRecording.setBackgroundDrawable(d);
                btnRecording.setText("Aufnahme anhalten");

                // The in-memory tour is preferred over the file written when pausing.
                if(GPSService.getStoredTour() != null) {
                    RecordingHelper.setRecordedTour(GPSService.getStoredTour());
                } else {
                    RecordingHelper.loadTempTourRecording(cxt);
                }
                // myPath is taken from the loaded recording so new points extend the old line.
                myPath = RecordingHelper.getLoadedPath();

                // Restores GPSService's figures before the panel is refreshed.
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

    /**
     * Scans the reference tour for the nearest point to the latest broadcast fix within 750 m, and
     * copies that point's cumulative distance (column 4) and time (column 6) into the found
     * fields.
     */
    public void findClosestPoint(Location userLocation) {

        ArrayList<ArrayList<String>> referenceTour = GPSService.referenceTour;

        // Start value larger than any real candidate; the 750 m limit decides which points
        // qualify.
        double closestDistance = 9999999;
        float[] calculatedDistance = new float[3];

        // Reset first, so when nothing qualifies all three stay 0 and callers treat the reference
        // as not yet started.
        foundDistance = 0;
        foundDistanceDone = 0;
        foundTimeDone = 0;

        // Each row is a list of strings; columns 0 and 1 are the coordinates.
        for ( int c = 0 ; c < referenceTour.size() ; c++ ) {

            Object tempLat     = referenceTour.get(c).get(0);
            Object tempLng     = referenceTour.get(c).get(1);
            Object tempDistDone    = referenceTour.get(c).get(4);
            Object tempTimeDone = referenceTour.get(c).get(6);

            String latString = tempLat.toString();
            String lngString = tempLng.toString();

            String distDoneString = tempDistDone.toString();
            String timeDoneString = tempTimeDone.toString();

            Location.distanceBetween(Double.valueOf(lngString), Double.valueOf(latString), sendLat, sendLng, calculatedDistance);

            // Distance 0 and anything from 750 m on are skipped: among candidates at 800, 300 and
            // 120 m, the one at 120 m wins.
            if ( calculatedDistance[0] < closestDistance && (calculatedDistance[0] > 0) && calculatedDistance[0] < 750) {
                closestDistance = calculatedDistance[0];
                foundDistance = closestDistance;
                foundDistanceDone = Double.parseDouble(distDoneString); //gesamt gefahrene Distanz
                foundTimeDone = Float.parseFloat(timeDoneString); //gesamt gefahrene Zeit
            }
        }
    }

    /**
     * Decodes a picture file at reduced size in two passes: one for the bounds only, then a real
     * decode in RGB_565 with the sample size computed in between.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // First check for the dimensions of that image, decode only the information
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Store the actual dimensions in height and width variables
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Decode with RGB_565
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // 1 means full size, used when the picture already fits the requested height.
        int inSampleSize = 1;

        // Height first: 3000 against a required 480 gives round(6.25) = 6.
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        // If the width still exceeds the target it overrides: 4000 / 6 = 666 is over 640, so 4000
        // / 640 gives round(6.25) = 6.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;

        // Decode the file for real with all options
        options.inJustDecodeBounds = false;
        // Second pass with the sample size; BitmapFactory may round it down to a power of two.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Creates the listener once and turns it on when the device can report orientation; it maps
     * the sensor angle in degrees to one of the four orientation constants.
     */
    public void enableOrientationListener() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener =
                    new OrientationEventListener(cxt, SensorManager.SENSOR_DELAY_NORMAL) {

                        @Override
                        public void onOrientationChanged(int rotation) {
                            int mOrientation = Main_Map_Activity.this.mOrientation;

                            // The mapping depends on the display's current rotation: with
                            // ROTATION_0 one set of ranges applies, and any other rotation shifts
                            // them by a quarter turn.
                            if (Main_Map_Activity.this.getWindowManager().getDefaultDisplay().getOrientation() ==
                                    Surface.ROTATION_0) {
                                // Angles from 45 up to 315 are split into 225..315, 135..225 and
                                // 45..135; everything else counts as the fourth orientation.
                                if(rotation < 315 && rotation >= 45) {
                                    if(rotation < 315 && rotation >= 225) {
                                        if(Main_Map_Activity.this.mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                            Main_Map_Activity.this.mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                        }
                                    } else if(rotation < 225 && rotation >= 135) {
                                        if(Main_Map_Activity.this.mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                            Main_Map_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                        }
                                    } else if(rotation < 135 && rotation > 45 && Main_Map_Activity.this.mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                        Main_Map_Activity.this.mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                                    }
                                } else if(Main_Map_Activity.this.mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                    Main_Map_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                                }
                            } else {
                                // Same ranges with the orientations shifted for a rotated display.
                                if(rotation < 315 && rotation >= 45) {
                                    if(rotation < 315 && rotation >= 225) {
                                        if(Main_Map_Activity.this.mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                            Main_Map_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                                        }
                                    } else if(rotation < 225 && rotation >= 135) {
                                        if(Main_Map_Activity.this.mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                            Main_Map_Activity.this.mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                        }
                                    } else if(rotation < 135 && rotation > 45 && Main_Map_Activity.this.mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                        Main_Map_Activity.this.mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                    }
                                } else if(Main_Map_Activity.this.mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                    Main_Map_Activity.this.mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                                }
                            }
                        }
                    };
        }
        // Devices without a suitable sensor leave the listener disabled.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * Does nothing when the listener was never created.
     */
    public void disableOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Marker overlay for the reference tour; a tap on marker i opens photo i of
     * referencePhotoFileNames in Single_Image_View_Activity.
     */
    public class ReferenceItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {
        protected Context mContext;

        public ReferenceItemizedOverlay(final Context pContext, final List<OverlayItem> aList) {
            super(pContext, aList,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index,
                                                         final OverlayItem item) {

                            // The gesture listener declines, so taps are handled by
                            // onSingleTapUpHelper below.
                            return false;
                        }
                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {

                            return false;
                        }
                    });
            this.mContext = pContext;
        }

        /**
         * Taps beyond the photo list open nothing, but true is returned either way, so the tap is
         * consumed.
         */
        @Override
        protected boolean onSingleTapUpHelper(final int index,  final OverlayItem item, MapView mapView) {

            Intent imageViewer = new Intent(getBaseContext(), Single_Image_View_Activity.class);
            // The index check covers markers that have no photo file.
            if(index < referencePhotoFileNames.size()) {
                imageViewer.putExtra("imgFileName", referencePhotoFileNames.get(index));
                startActivity(imageViewer);
            }
            return true;
        }
    }

    /**
     * Marker overlay for the recording's own photos, indexed into PhotoFileNames the same way.
     */
    public class MyOwnItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {
        protected Context mContext;

        public MyOwnItemizedOverlay(final Context pContext, final List<OverlayItem> aList) {
            super(pContext, aList,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index,
                                                         final OverlayItem item) {
                            return false;
                        }
                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {

                            return false;
                        }
                    });
            this.mContext = pContext;
        }

        /**
         * Opens the tapped photo when its index is inside PhotoFileNames; the tap is always
         * consumed.
         */
        @Override
        protected boolean onSingleTapUpHelper(final int index,  final OverlayItem item, MapView mapView) {

            Intent imageViewer = new Intent(getBaseContext(), Single_Image_View_Activity.class);
            if(index < PhotoFileNames.size()) {
                imageViewer.putExtra("imgFileName", PhotoFileNames.get(index));
                startActivity(imageViewer);
            }
            return true;
        }
    }

    /**
     * Uploads a saved tour by its sanitised file name off the main thread; the returned tour id is
     * not used afterwards.
     */
    private class uploadTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String tourID) {
        }

        /**
         * params[0] is the file name passed to execute in the save dialog.
         */
        @Override
        protected String doInBackground(String... params) {
            String filename = params[0];
            String tourID = UploadTourHelper.uploadTour(cxt, filename);

            return tourID;
        }
    }

    /**
     * Detects vertical flings on the panel strap; a swipe of more than 120 px at over 200 px/s
     * toggles the panel, whichever direction it goes.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                // Drifting more than 250 px sideways disqualifies the fling.
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // Up and down both call makeSlide, which decides the direction from sliderUp.
                if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    makeSlide();

                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    makeSlide();

                }
            } catch(Exception e) {
            }
            // Always false, so the strap's click listener still receives taps.
            return false;
        }
    }
}
