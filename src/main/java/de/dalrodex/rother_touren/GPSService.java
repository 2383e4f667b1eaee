/*
 * Tracks the device position through the Android LocationManager and turns each accepted GPS fix
 * into app-internal broadcasts and, while RecordingHelper reports an active recording, into
 * recorded tour points with running distance, time and speed figures. getLocation registers this
 * object for GPS updates and a GPS status listener; the first fix re-registers updates, and
 * onLocationChanged does the filtering, altitude smoothing and statistics. Nearly all of the state
 * is static, so the getters, restoreLastValues and the overlay store/reference methods share it
 * with other screens. dashboardTimer separately sends a periodic refresh broadcast during
 * recording.
 */
package de.dalrodex.rother_touren;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * One instance acts as the LocationListener; its callbacks and the GPS status listener read and
 * write the static fields below, so a second instance would share the same position, statistics
 * and LocationManager.
 */
public class GPSService extends Service implements LocationListener {

    /**
     * Set only by the Context constructor and used for system services, toasts, dialogs and
     * broadcasts; the no-argument constructor leaves it as it was.
     */
    private static Context mContext;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 35; // 35 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 0;

    // counts location updates
    private int counter = 0;


    // Declaring a Location Manager
    protected static LocationManager locationManager;

    // flag for location availability
    boolean canGetLocation = false;
    public static boolean isGPSEnabled = false;        // flag for GPS status
    static boolean isNetworkEnabled = false;         // flag for network status
    public static boolean isGPSFixed = false;        // flag for GPS fix
    static Location location;                        // location
    double latitude;                                 // latitude
    double longitude;                                // longitude
    double angleToOld = 0;


    /**
     * Values carried from one fix to the next: the previous accepted coordinates and smoothed
     * altitudes (0 means none yet), and distances in kilometres summed from metre distances
     * divided by 1000.
     */
    static double sendLatOld = 0, sendLngOld = 0, sendAltOld = 0, sendAltOld2 = 0, distanceDone = 0, distanceTotal = 0, distanceRemaining = 0;
    public static boolean isStartingAlt = true;
    public static double isHighestRecordedAlt = 0;
    static Long recordingStartTimestamp;
    Long recordingEndTimestamp;
    public static float[] calculatedDistance = new float[3];

    /**
     * Times are in minutes and tempos in km/h, as derived in onLocationChanged; tempHours and
     * tempMinutes split the elapsed minutes.
     */
    static float timeDone = 0, timeTotal = 0, timeRemaining = 0, tempoAverage = 0, tempoCurrent = 0, tempoMax = 0;
    static int tempHours, tempMinutes;
    public static float referenceTimeTotal = 0, referenceTempoAverage = 0, referenceTempoMax = 0, referenceDistanceTotal = 0;

    public static int storedZoomLevel=0;
    public static int mapPositionStatus=0;

    // init arrays for coordinate smoothing

    ArrayList<Double> listLat = new ArrayList<>();
    ArrayList<Double> listLng = new ArrayList<>();

    // init timestamp for current time

    Long oldTimestamp = System.currentTimeMillis();

    float tempoCurrentOld = 0;

    // Dashboard update interval
    static int DASHBOARD_UPDATE_INTERVAL = 10000;

    /**
     * Static slots that keep map state, the recorded tour and its overlays across screen changes;
     * storeOverlays, referenceOverlays and clearOverlays write them.
     */
    public static IGeoPoint mapCenter;

    public static PathOverlay storedPath;
    public static ArrayList<OverlayItem> storedOriginalOverlayItemArray;
    public static ArrayList<ArrayList<String>> storedTour;
    public static ArrayList<OverlayItem> storedOverlayItemArray;
    public static ArrayList<String> storedPhotoFileNames;

    /**
     * Parallel set for a second tour shown for comparison, filled through referenceOverlays.
     */
    public static boolean showReferenceRecording = false;
    public static PathOverlay referencePath;
    public static ArrayList<ArrayList<String>> referenceTour;
    public static ArrayList<OverlayItem> referenceOverlayItemArray;
    public static ArrayList<String> referencePhotoFileNames;

    public static ItemizedOverlayHelper storedItemizedOverlay;
    public static ItemizedOverlayHelper referenceItemizedOverlay;

    public static Location deliverLocation() {
        return location;
    }

    /**
     * Both actions are sent with setPackage, so only receivers inside this app's package get them.
     */
    private static String ACTION_BROADCAST_LOCATION = "de.dalrodex.rother_touren.action.BROADCAST_LOCATION";
    private static String ACTION_BROADCAST_UPDATE_INTERVAL = "de.dalrodex.rother_touren.action.BROADCAST_UPDATE_INTERVAL";
    /**
     * One Intent is reused for every location broadcast, so extras set earlier stay on it and are
     * resent unless overwritten.
     */
    Intent intent = new Intent(ACTION_BROADCAST_LOCATION);

    public GPSService() {
    }

    /**
     * Stores the context first, because getLocation needs it to reach the LocationManager.
     */
    public GPSService(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * Registers for GPS updates when GPS or network location is enabled, then primes location and
     * the coordinate fields from the last GPS fix; with both providers off nothing is registered
     * and the cached location is returned unchanged.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            Criteria myCriteria = new Criteria();
            myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            myCriteria.setPowerRequirement(Criteria.POWER_HIGH);
            // Updates are always requested from the GPS provider, even when only the network
            // provider is enabled; the Criteria object is not used for the choice.
            String myProvider = LocationManager.GPS_PROVIDER;

            // getting GPS fix status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled


            } else {
                this.canGetLocation = true;
                // Removing first keeps repeated calls from leaving this listener registered twice.
                locationManager.removeUpdates(this);

                // Time interval 0 with a 35 m minimum means updates arrive as soon as the device
                // has moved 35 m.
                locationManager.requestLocationUpdates(myProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                locationManager.addGpsStatusListener(mGPSStatusListener);

                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location loc) {

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };

                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    // May be null when GPS has no cached fix, in which case latitude and longitude
                    // keep their previous values.
                    location = locationManager.getLastKnownLocation(myProvider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }

            }


        } catch (Exception e) {
            // Any failure here, such as a missing location permission raising SecurityException,
            // marks location as unavailable and falls through to return the cached location.
            this.canGetLocation = false;
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Uses the network provider's cached fix, not the GPS one, and returns null after stopUsingGPS
     * has cleared the manager.
     */
    public static Location getLastLocation() {
        // return last known network location
        if (locationManager == null) {
            return null;
        } else {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS() {
        // Unregisters both listeners; without this the LocationManager keeps delivering fixes to
        // this object.
        if (locationManager != null) {
            locationManager.removeUpdates(GPSService.this);
            locationManager.removeGpsStatusListener(mGPSStatusListener);
            // Nulling the static manager makes getLastLocation return null and lets the status
            // listener skip its re-registration until getLocation runs again.
            locationManager = null;
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Falls back to the last stored value when no location has been received yet (0
        // initially).
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     */
    public void showSettingsAlert() {
        // Needs a Context that can show dialogs; the positive button opens the system location
        // settings, the negative one only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS deaktiviert");

        // Setting Dialog Message
        alertDialog.setMessage("Bitte aktivieren Sie GPS in den Telefoneinstellungen, um alle Funktionen der Rother Touren-App zu nutzen");
        // On pressing Settings button
        alertDialog.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Shadows the broadcast intent field; this one only opens the settings screen.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Ignorieren", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * On GPS Status change broadcast
     */

    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {

        // Satellite-status events are ignored; started shows a toast, and only the first-fix event
        // changes state.
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;
                case GpsStatus.GPS_EVENT_STARTED:

                    Toast.makeText(mContext, "GPS Suche", Toast.LENGTH_SHORT).show();
                    System.out.println("TAG - GPS searching: ");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:

                    System.out.println("TAG - GPS Stopped");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // Marks a fix even if no cached GPS location can be read below.
                    isGPSFixed = true;
                    Toast.makeText(mContext, "GPS Verbunden", Toast.LENGTH_SHORT).show();

                    Location gpslocation = null;
                    if (locationManager != null) {
                        gpslocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (gpslocation != null) {
                        double lat = gpslocation.getLatitude();
                        double lng = gpslocation.getLongitude();
                        System.out.println("GPS Info:" + lat + ":" + lng);
                        // The broadcast below uses the static location field, not gpslocation, so
                        // it sends only when getLocation or an earlier fix has already filled that
                        // field.
                        if (intent == null) {
                            intent = new Intent(ACTION_BROADCAST_LOCATION);
                        }
                        if(location != null) {
                            intent.putExtra("latitude", location.getLatitude());
                            intent.putExtra("longitude", location.getLongitude());
                            // The same fixed 47 is subtracted from altitude everywhere this class
                            // reports it.
                            intent.putExtra("altitude", location.getAltitude() - 47);
                            sendLocationBroadcast();
                        }
                        // The status listener is dropped after the first fix, then GPS updates are
                        // requested again with the same 35 m / 0 ms settings.
                        locationManager.removeGpsStatusListener(mGPSStatusListener);

                        String myProvider = LocationManager.GPS_PROVIDER;
                        locationManager.requestLocationUpdates(myProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, GPSService.this);
                    }
                    break;
            }
        }
    };

    /**
     * For each fix: broadcast it if the move passes the distance filter, and while recording also
     * smooth the altitude, add the leg to the totals, recompute time and tempo, and append a
     * record point. Any exception is only logged, so a failing fix is skipped without updating the
     * stored previous values.
     */
    public void onLocationChanged(Location newLocation) {
        isGPSFixed = true;

        counter++;
        try {
            double sendLat;
            double sendLng;
            double sendAlt;
            double angleTo = 0;

            // get timestamp
            Long currentTimestamp = RecordingHelper.getTimestamp();
            // A fresh array per fix; the static field stays readable by other classes and holds
            // the latest distance in metres at index 0.
            calculatedDistance = new float[3];

            // get coordinates
            sendLng = newLocation.getLongitude();
            sendLat = newLocation.getLatitude();
            // Altitude with the fixed 47 offset removed; 0 is treated below as no altitude.
            sendAlt = newLocation.getAltitude() - 47;
            double accuracy = newLocation.getAccuracy();
            RecordingHelper.evenLocation(sendLng, sendLat);

            // calculate distance
            Location.distanceBetween(RecordingHelper.currentLat, RecordingHelper.currentLng, sendLatOld, sendLngOld, calculatedDistance);

            // only moves larger than the accuracy and below 30 km (or the very first one) count

            if (calculatedDistance[0] > accuracy && (calculatedDistance[0] < 30000 || sendLatOld == 0)) {

                // Accepts a move only if it exceeds the fix's reported accuracy and is under 30
                // km, unless there is no previous point (sendLatOld == 0); e.g. accuracy 10 m and
                // a 35 m move is sent, 8 m is not.
                final String check = "check" + counter;

                intent.putExtra("latitude", newLocation.getLatitude());
                intent.putExtra("longitude", newLocation.getLongitude());
                intent.putExtra("altitude", sendAlt);
                intent.putExtra("check", check);
                intent.putExtra("accuracy", newLocation.getAccuracy());
                sendLocationBroadcast();
            }


            // calculate recording (current + time)


            if (RecordingHelper.checkIsRecording()) {

                // Same filter as above, so a recorded fix is broadcast a second time with the same
                // extras.
                if (calculatedDistance[0] > accuracy && (calculatedDistance[0] < 30000 || sendLatOld == 0)) {
                    intent.putExtra("latitude", newLocation.getLatitude());
                    intent.putExtra("longitude", newLocation.getLongitude());
                    intent.putExtra("altitude", newLocation.getAltitude() - 47);
                    final String check = "check" + counter;
                    intent.putExtra("check", check);
                    intent.putExtra("accuracy", newLocation.getAccuracy());
                    sendLocationBroadcast();

                    // smooth the altitude over the last values
                    double smoothedAlt;
                    // Smoothing over the stored previous smoothed values: a 0 reading reuses the
                    // previous value; with only one earlier value the new one counts twice, e.g.
                    // (100+100+94)/3 = 98; otherwise a plain mean, e.g. (100+94+91)/3 = 95.
                    if (sendAlt == 0) {
                        smoothedAlt = sendAltOld;
                    } else {
                        if (sendAltOld2 == 0) {

                            smoothedAlt = ((sendAlt + sendAlt + sendAltOld) / 3); // new value weighted twice
                        } else {
                            smoothedAlt = ((sendAlt + sendAltOld + sendAltOld2) / 3);
                        }
                    }

                    // A point is recorded only with a non-zero longitude and altitude; totals are
                    // only advanced when a previous point exists, so the first point starts with
                    // its stored totals.
                    if (RecordingHelper.getCurrentLng() != 0) {
                        if (smoothedAlt != 0) {
                            if (sendLatOld != 0 && sendLngOld != 0) {

                                // calculatedDistance[0] is in metres; dividing by 1000 keeps the
                                // running total in kilometres.
                                distanceDone = distanceDone + (calculatedDistance[0] / 1000);
                                distanceTotal = distanceDone;

                                // get start time
                                recordingStartTimestamp = RecordingHelper.getStartTimestamp();
                                float temp;
                                if (recordingStartTimestamp != null) {
                                    // Elapsed milliseconds since the recording start, or 0 without
                                    // a start time.
                                    temp = currentTimestamp - recordingStartTimestamp;
                                } else {
                                    temp = 0;
                                }
                                temp = temp / 1000 / 60;
                                // The cast applies to temp before the division, so minutes are
                                // truncated, e.g. 135.7 minutes gives 2 h 15 min.
                                tempHours = (int) temp / 60;
                                tempMinutes = (int) temp % 60;
                                long startTimeStamp = (recordingStartTimestamp != null) ? recordingStartTimestamp : currentTimestamp;

                                // Falling back to the current timestamp makes elapsed time 0 when
                                // no start time is known.
                                timeDone = (currentTimestamp - startTimeStamp);
                                timeDone = timeDone / 1000 / 60; // zu durchlaufener zeit rechnen
                                timeTotal = timeDone;
                                if (distanceDone > 0) {
                                    // Kilometres over minutes/60, e.g. 5 km in 60 minutes gives 5
                                    // km/h; with 0 minutes the result is infinity, which the check
                                    // below resets to 0.
                                    tempoAverage = (float) (distanceDone / (timeTotal / 60));
                                } else {
                                    tempoAverage = 0;
                                }
                                // Averages above 200 km/h are discarded as 0.
                                if (tempoAverage > 200) {
                                    tempoAverage = 0;
                                }
                                // Metres divided by milliseconds/3600 yields km/h, e.g. 100 m in
                                // 10000 ms gives 100 / 2.78 = 36 km/h; the interval is measured
                                // from the last recorded point, not the last fix.
                                tempoCurrent = (calculatedDistance[0] / (((currentTimestamp - oldTimestamp)) / 3600f)); //  km/h

                                // Values of 99 km/h and above are replaced by the previous tempo.
                                if (tempoCurrent > 98) // überspringen von 99 und größer bei tempoCurrent
                                {
                                    tempoCurrent = tempoCurrentOld;
                                }

                                // && binds tighter than ||, so this reads: a new maximum below 99,
                                // or any value when the stored maximum is above 999.
                                if (tempoCurrent > tempoMax && tempoCurrent < 99 || tempoMax > 999) {
                                    tempoMax = tempoCurrent;
                                }


                            }

                            tempoCurrentOld = tempoCurrent;
                            // Stores the point with all current figures; storedTour is then
                            // refreshed so getPath and getStoredTour see it.
                            RecordingHelper.addRecordPoint(RecordingHelper.currentLng, RecordingHelper.currentLat, smoothedAlt, null, distanceDone, distanceTotal, timeDone, timeTotal, tempoAverage, tempoCurrent, tempoMax, true, this);
                            storedTour = RecordingHelper.getRecordedTour();
                            sendLatOld = sendLat;
                            sendLngOld = sendLng;

                            // Only positive altitudes shift into the older slot, so the
                            // three-value mean never takes a non-positive value from there.
                            if (sendAltOld > 0) {
                                sendAltOld2 = sendAltOld;
                            }

                            // On the first descent after start, every earlier point's altitude
                            // column (index 2) is overwritten with the previous smoothed altitude;
                            // isStartingAlt stops this from happening again.
                            if (smoothedAlt < sendAltOld) {
                                if (isStartingAlt == true) {
                                    for (int i = 0; i < RecordingHelper.recordedTour.size(); i++) {

                                        RecordingHelper.recordedTour.get(i).set(2, String.valueOf(sendAltOld));

                                    }
                                    isStartingAlt = false; // nur zum Anfang
                                }
                            }

                            // The previous altitude and timestamp move on only when a point is
                            // recorded, so tempo covers the span between recorded points.
                            sendAltOld = smoothedAlt;
                            oldTimestamp = currentTimestamp;

                        }

                    } // cords not null

                } // if calc distance > accuracy

            }

            angleToOld = angleTo;
        } catch (Exception e) {
            Log.e("GPS Broadcast Receiver", "GPSService_error");
        }
    }

    /**
     * Smooths a coordinate against the last four recorded points: pools them with the new one,
     * drops the smallest and largest of each axis, averages the middle three, then adds the shift
     * between the new coordinate and the oldest pooled point. Returns [longitude, latitude]; with
     * fewer than five recorded points the input is returned as is.
     */
    public double[] processCoords(double lastLat2, double lastLng2) {
        ArrayList<Double> recordedLats = RecordingHelper.getRecordedLats();
        ArrayList<Double> recordedLngs = RecordingHelper.getRecordedLngs();

        double[] coordEven;
        coordEven = new double[2];

        // recordedLngs is read with the same indices, so both lists must have at least as many
        // entries as recordedLats.
        if (recordedLats.size() >= 5) {

            ArrayList<Double> listLat = new ArrayList<>();
            ArrayList<Double> listLng = new ArrayList<>();

            // The loop stops above startEntry, so it collects four entries, newest first, e.g.
            // indices 9, 8, 7 and 6 for ten points.
            int lastEntry = recordedLats.size() - 1; // letzter
            int startEntry = lastEntry - 4;
            for (int i = lastEntry; i > startEntry; i--) {
                listLat.add((recordedLats.get(i)));
                listLng.add((recordedLngs.get(i)));
            }

            // The last list element before the new value is added is the oldest of the four, index
            // lastEntry - 3.
            double deltaLng = lastLng2 - listLng.get(listLng.size() - 1);
            double deltaLat = lastLat2 - listLat.get(listLat.size() - 1);

            listLat.add(lastLat2);
            listLng.add(lastLng2);

            // Latitudes and longitudes are sorted separately, so the values kept for each axis may
            // come from different points.
            Collections.sort(listLat);
            Collections.sort(listLng);

            // drop the smallest and the largest value
            listLat.remove(0);
            // Five values minus the two extremes leaves three to average.
            listLat.remove(listLat.size() - 1);

            listLng.remove(0);
            listLng.remove(listLng.size() - 1);

            double lngCumulatedEven = 0;
            double latCumulatedEven = 0;

            for (int v = 0; v < listLng.size(); v++) {
                latCumulatedEven = latCumulatedEven + listLat.get(v);
                lngCumulatedEven = lngCumulatedEven + listLng.get(v);

            }
            // Divides by three, the count left after trimming.
            latCumulatedEven = latCumulatedEven / listLat.size();
            lngCumulatedEven = lngCumulatedEven / listLng.size();

            // The smoothed centre is shifted by the new point's offset from the oldest pooled
            // point.
            lastLat2 = latCumulatedEven + deltaLat;
            lastLng2 = lngCumulatedEven + deltaLng;
            coordEven[0] = lastLng2;
            coordEven[1] = lastLat2;
        } else {
            coordEven[0] = lastLng2;
            coordEven[1] = lastLat2;
        }
        return coordEven;
    }

    /**
     * Reloads the previous point and totals from the last recorded entry so a resumed recording
     * continues from them; index 3 is skipped, and a non-numeric or short entry throws.
     */
    public static void restoreLastValues() {
        String[] lastCoords = RecordingHelper.getLastRecordedCoords();
        sendLatOld = Double.parseDouble(lastCoords[0]);
        sendLngOld = Double.parseDouble(lastCoords[1]);
        sendAltOld = Double.parseDouble(lastCoords[2]);
        // Columns 4 to 10 follow the order of the figures passed to
        // RecordingHelper.addRecordPoint.
        distanceDone = Double.parseDouble(lastCoords[4]);

        distanceTotal = Double.parseDouble(lastCoords[5]);
        timeDone = Float.parseFloat(lastCoords[6]);
        timeTotal = Float.parseFloat(lastCoords[7]);
        tempoAverage = Float.parseFloat(lastCoords[8]);
        tempoCurrent = Float.parseFloat(lastCoords[9]);
        tempoMax = Float.parseFloat(lastCoords[10]);


    }

    public static double getDistanceDone() {
        return distanceDone;
    }

    public static double getDistanceTotal() {
        return distanceTotal;
    }

    public static float getTimeDone() {
        return timeDone;
    }

    public static float getTimeTotal() {
        return timeTotal;
    }

    public static float getTempoAverage() {
        return tempoAverage;
    }

    public static float getTempoCurrent() {
        return tempoCurrent;
    }

    public static float getTempoMax() {
        return tempoMax;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Builds a map line from storedTour, or returns null when no tour has been stored.
     */
    public static PathOverlay getPath(Context cxt) {
        PathOverlay path = new PathOverlay(Color.argb(255, 60, 143, 156), cxt);

        if (storedTour != null) {
            for (int i = 0; i < storedTour.size(); i++) {
                Object lat = storedTour.get(i).get(0);
                Object lng = storedTour.get(i).get(1);
                String latString = lat.toString();
                String lngString = lng.toString();

                // Columns 0 and 1 of each row are parsed as numbers; a non-numeric cell throws
                // NumberFormatException.
                Double latDouble = Double.parseDouble(latString);
                Double lngDouble = Double.parseDouble(lngString);

                path.addPoint(RecordingHelper.makeRecordGeoPoint(latDouble, lngDouble));
            }
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Keeps the map overlays in static fields so they survive screen changes.
     */
    public static void storeOverlays(ArrayList<OverlayItem> anotherOverlayItemArray, PathOverlay myPath2, ItemizedOverlayHelper myItemizedOverlay, ArrayList<String> photoFileNames) {

        // A null item list keeps the previous one, while path, itemized overlay and photo names
        // are replaced even with null.
        if (anotherOverlayItemArray != null) {
            storedOverlayItemArray = anotherOverlayItemArray;
        }
        storedPath = myPath2;
        storedItemizedOverlay = myItemizedOverlay;
        storedPhotoFileNames=photoFileNames;
    }

    /**
     * Resets only the item list and path; storedTour, the itemized overlay and photo names remain.
     */
    public static void clearOverlays(Context cxt) {
        storedOverlayItemArray = new ArrayList<OverlayItem>();
        storedPath = new PathOverlay(Color.argb(255, 60, 143, 156), cxt);
    }

    public static ArrayList<ArrayList<String>> getStoredTour() {
        return storedTour;
    }

    /**
     * Same rules as storeOverlays, writing to the comparison tour's fields.
     */
    public static void referenceOverlays(ArrayList<OverlayItem> anotherOverlayItemArray, PathOverlay myPath2, ItemizedOverlayHelper myItemizedOverlay, ArrayList<String> photoFileNames) {

        if (anotherOverlayItemArray != null) {
            referenceOverlayItemArray = anotherOverlayItemArray;
        }
        referencePath = myPath2;
        referenceItemizedOverlay = myItemizedOverlay;
        referencePhotoFileNames=photoFileNames;

    }

    /**
     * Sends the shared intent only to this app's package; mContext must be set, or this throws.
     */
    private void sendLocationBroadcast() {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before the service goes away; the manager itself is not cleared here, unlike
        // in stopUsingGPS.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(mGPSStatusListener);
        }
        stopSelf();
    }
    /**
     * Starts an endless self-rescheduling loop on the calling thread's Looper, which must exist;
     * each call starts another loop.
     */
    public static void dashboardTimer() {
        final Handler handler2 = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Broadcasts only during recording; an exception, such as mContext not yet
                    // set, is ignored and the loop continues.
                    if (RecordingHelper.isRecording) {
                        final Intent intent2 = new Intent(ACTION_BROADCAST_UPDATE_INTERVAL);
                        intent2.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent2);

                    }
                } catch (Exception e) {

                }
                // Reposting from inside run keeps the refresh going every
                // DASHBOARD_UPDATE_INTERVAL milliseconds (10 s).
                handler2.postDelayed(this, DASHBOARD_UPDATE_INTERVAL);

            }
        };
        handler2.postDelayed(runnable, DASHBOARD_UPDATE_INTERVAL);
    }
}
