/*
 * Robolectric tests that drive the app from its dashboard into the free map and through GPS
 * recording, with a local server started for each test. A test either opens the map through the
 * AppStart helpers or builds the recording service directly, then feeds GPS fixes through the
 * shadowed LocationManager with fix(). It checks the map fragment, the recording file and the Room
 * database. Robolectric only queues the services the app starts, so runStartedServices hands each
 * queued intent to one service controller, the way Android would deliver them to a running
 * service. Recording state and the database outlive a test, so tearDown stops any recording and
 * closes the database.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import de.dalrodex.library.model.Poi;
import de.dalrodex.library.recording.RecordedTrack;
import de.dalrodex.library.recording.gpx.Gpx;
import de.dalrodex.library.utils.SaveTourHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowActivity;
import android.os.SystemClock;
import java.time.Duration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import de.dalrodex.library.database.RotherDatabase;
import de.dalrodex.library.model.Tour;
import de.dalrodex.library.recording.RecordingFileHelper;
import de.dalrodex.library.recording.RecordingForegroundService2;
import de.dalrodex.library.recording.RecordingManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.List;
import de.dalrodex.library.fragments.MapFragment;
import de.dalrodex.library.fragments.RecordService;
import de.dalrodex.library.livedata.AppLiveData;
import de.dalrodex.library.views.TachometerView;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import start.AppStart;

/** The free map (dashboard → "Karte") and recording on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MapAndRecordingTest {
    /**
     * Started anew in setUp and stopped in tearDown; the tile test compares the map's tile URLs
     * against its tileUrl().
     */
    private LocalServer server;
    private AppStart.Screen screen;
    /**
     * The one recording service that runStartedServices delivers intents to; null while no service
     * lives, so the recording test can assert that the service stopped.
     */
    private ServiceController<RecordingForegroundService2> recorder;
    /**
     * Raised before each delivery in runStartedServices, so every startCommand gets a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        AppStart.pointServersAt(server);
        AppStart.grantManifestPermissions();
        // With the GPS provider enabled, the fixes that fix() simulates on this LocationManager
        // reach the app's listeners.
        shadowOf((LocationManager) AppStart.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (RecordingManager.isRecordingInProgress()) {
            RecordingManager.stopRecording(AppStart.app()); // its state is process-wide
        }
        // Skipped when the test never opened a screen, as in the service-only tests, or when the
        // activity is already destroyed.
        if (screen != null && screen.controller != null && !screen.activity.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
        server.stop();
        RotherDatabase.Companion.getDbInstance().close(); // the app's database is process-wide too
        // The closed instance is cleared from the companion so that no later test is handed it
        // back.
        RotherDatabase.Companion.setDbInstance(null);
    }

    /**
     * Launches the app, clicks the dashboard entry labelled with R.string.map and follows into the
     * activity it opens. The map fragment is taken from R.id.container, so the cast holds only
     * when the assertion above it found a MapActivity.
     */
    private MapFragment openMap() {
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        AppStart.click(screen.activity, screen.activity.getString(R.string.map));
        screen = AppStart.follow(screen, 3000);
        assertTrue(screen.activity instanceof MapActivity);
        return (MapFragment) ((MapActivity) screen.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A fix as the GPS reports it, through the LocationManager the app's location stand-in listens to. */
    static void fix(Context context, double lat, double lon, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the GPS's next fix (updates every 5 s)
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        // This speed is what the map test reads back from the location live data as 0.8.
        l.setSpeed(0.8f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Lets the main looper deliver the fix to its listeners before the caller asserts on the
        // path, the overlay or the map centre.
        AppStart.settle(300);
    }

    /**
     * Renders the view onto an offscreen bitmap of its own size; the view must already be laid
     * out, since Bitmap.createBitmap rejects a zero width or height.
     */
    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void mapShowsServerTilesMyLocationFollowModesAndTachoChooser() {
        MapFragment f = openMap();
        MapView map = f.getMap();

        // tiles come from the local server
        String url = ((OnlineTileSourceBase) map.getTileProvider().getTileSource()).getTileURLString(MapTileIndex.getTileIndex(15, 1, 2));
        // Tile index zoom 15, x 1, y 2 must become the path "15/1/2.png" after the server's tile
        // URL.
        assertEquals(server.tileUrl() + "15/1/2.png", url);
        // Draws and settles for up to 40 rounds of 250, stopping as soon as the tile cache holds
        // at least one tile.
        for (int i = 0; i < 40 && map.getTileProvider().getTileCache().getSize() == 0; i++) {
            draw(map); // a drawn map asks for its tiles
            AppStart.settle(250);
        }
        assertTrue(map.getTileProvider().getTileCache().getSize() > 0);

        // my location: a fix shows on the overlay and the map follows it
        assertTrue(map.getOverlays().contains(f.getMyLocationoverlay()));
        // The context comes from the location live data itself; fix() goes through its application
        // context to the LocationManager.
        fix(AppLiveData.INSTANCE.getLocationLiveData().getContext(), 47.4, 10.28, 8f);
        assertNotNull(f.getMyLocationoverlay().getLastFix());
        assertEquals(0.8, AppLiveData.INSTANCE.getLocationLiveData().getValue().getSpeed(), 0.01);
        assertEquals(47.4, map.getMapCenter().getLatitude(), 0.01);
        assertEquals(10.28, map.getMapCenter().getLongitude(), 0.01);

        // left button: follow (cancelable) → compass → none → follow → compass
        View left = screen.activity.findViewById(R.id.btnLeft);
        SensorManager sm = (SensorManager) AppStart.app().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the first click, so the compass mode finds an orientation
        // sensor to enable.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)); // the phone's compass
        // The map opens in FOLLOW_CANCELABLE, and each click of the left button moves one step
        // along the cycle checked below.
        assertEquals(FollowMode.FOLLOW_CANCELABLE, f.getFollowMode());
        left.performClick();
        assertEquals(FollowMode.FOLLOW_COMPASS, f.getFollowMode());
        assertTrue(f.getCompassOverlay().isCompassEnabled());
        assertTrue(f.getMyLocationoverlay().isFollowLocationEnabled());
        left.performClick();
        assertEquals(FollowMode.NONE, f.getFollowMode());
        assertTrue(!f.getCompassOverlay().isCompassEnabled());
        assertTrue(!f.getMyLocationoverlay().isFollowLocationEnabled());
        left.performClick();
        assertEquals(FollowMode.FOLLOW, f.getFollowMode());
        assertTrue(f.getMyLocationoverlay().isFollowLocationEnabled());

        // the tachometer: distance, its chooser offers time and speed
        TachometerView tacho = f.getTachometerView();
        assertEquals(TachometerView.TachometerType.DISTANCE, tacho.getTachometerType());
        tacho.performClick();
        AppStart.settle(200);
        // The one dialog is the tachometer's chooser; choosing speed must close it and relabel the
        // left field as the average.
        assertEquals(1, AppStart.showingDialogs().size());
        f.getDialogSpeedTacho().performClick();
        AppStart.settle(200);
        assertTrue(AppStart.showingDialogs().isEmpty());
        assertEquals(TachometerView.TachometerType.SPEED, tacho.getTachometerType());
        assertEquals(screen.activity.getString(R.string.average),
                ((TextView) tacho.findViewById(R.id.leftLabelTextView)).getText().toString());
    }

    /** The services the app started since the last call, delivered as Android delivers them. */
    private void runStartedServices() {
        // Drains the shadow application's queue of started service intents in the order they were
        // started, until it returns null.
        for (Intent i = shadowOf(AppStart.app()).getNextStartedService(); i != null; i = shadowOf(AppStart.app()).getNextStartedService()) {
            // A service is built only when none lives, so later intents go to the same instance,
            // as they would to a running service.
            if (recorder == null || recorder.get() == null) {
                recorder = Robolectric.buildService(RecordingForegroundService2.class, i).create();
            }
            recorder.withIntent(i).startCommand(0, ++startId);
            // A service that stopped itself is destroyed and forgotten, so the next start intent
            // builds a fresh one.
            if (shadowOf(recorder.get()).isStoppedBySelf()) {
                recorder.destroy();
                recorder = null;
            }
        }
        AppStart.settle(300);
    }

    /** The texts of the dialog showing on top. */
    static List<String> dialogTexts() {
        List<Dialog> ds = AppStart.showingDialogs();
        List<String> out = new ArrayList<>();
        // Returns an empty list when no dialog shows; otherwise the last dialog in the list is
        // taken as the one on top.
        if (!ds.isEmpty()) {
            AppStart.collectTexts(ds.get(ds.size() - 1).getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Clicks the button of the dialog on top. */
    static void clickDialogButton(String label) {
        List<Dialog> ds = AppStart.showingDialogs();
        // The top dialog must be an AlertDialog, since only that type gives its buttons through
        // getButton.
        AlertDialog d = (AlertDialog) ds.get(ds.size() - 1);
        // Tries the positive, negative and neutral buttons in that order and clicks the first
        // whose text equals the label exactly.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && label.equals(b.getText().toString())) {
                b.performClick();
                AppStart.settle(300);
                return;
            }
        }
        // The error lists the texts of the top dialog, so a failing test shows which buttons it
        // did offer.
        throw new AssertionError("no button " + label + " in " + dialogTexts());
    }

    private String s(int res) {
        return AppStart.app().getString(res);
    }

    @Test
    public void recordingStartPauseResumeStopSavesTheTrack() throws Exception {
        MapFragment f = openMap();
        View mid = screen.activity.findViewById(R.id.btnMid);
        android.app.Application app = AppStart.app();

        // start
        mid.performClick();
        runStartedServices();
        assertTrue(AppStart.toasts().contains(s(R.string.recording_started)));
        assertTrue(RecordingManager.isRecordingInProgress());
        assertNotNull(recorder);
        // the notification opens the map
        Notification n = shadowOf(recorder.get()).getLastForegroundNotification();
        // Sending the notification's content intent records the activity it starts in the shadow
        // application's queue, which is read next.
        n.contentIntent.send();
        assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        fix(app, 47.40000, 10.28000, 5f);
        // one point: "too short", the recording goes on
        mid.performClick();
        clickDialogButton(s(R.string.save_recording));
        clickDialogButton(s(R.string.ok_lets_go));
        assertTrue(dialogTexts().contains(s(R.string.need_at_least_2_points)));
        clickDialogButton("OK");
        assertTrue(RecordingManager.isRecordingInProgress());

        fix(app, 47.40100, 10.28000, 5f);   // 111 m on
        fix(app, 47.40102, 10.28000, 5f);   // 2 m: dropped
        fix(app, 47.40200, 10.28000, 80f);  // inaccurate: dropped
        // The two kept points are the first fix at 47.400 and the one 0.001° further north.
        assertEquals(2, f.getRecordedPath().getActualPoints().size());

        // pause: fixes are not recorded
        mid.performClick();
        clickDialogButton(s(R.string.pause));
        runStartedServices();
        assertTrue(RecordingManager.isRecordingInPause());
        // Taken while paused, this fix at 47.403 must leave the path at 2 points.
        fix(app, 47.40300, 10.28000, 5f);
        assertEquals(2, f.getRecordedPath().getActualPoints().size());

        // resume
        mid.performClick();
        clickDialogButton(s(R.string.continue_));
        runStartedServices();
        assertTrue(!RecordingManager.isRecordingInPause());
        // After resuming, the fix at 47.402 is kept, making 3 points.
        fix(app, 47.40200, 10.28000, 5f);
        assertEquals(3, f.getRecordedPath().getActualPoints().size());
        String file = RecordingFileHelper.readRecordingFileToString(app);
        // The limit of -1 keeps trailing empty parts, so the number of parts minus one counts the
        // markers even when one ends the file; "a PAUSE:x" splits into 2 parts, which gives 1.
        assertEquals(file, 1, file.split("PAUSE:", -1).length - 1);
        assertEquals(file, 1, file.split("RESUME:", -1).length - 1);

        // stop: a name, then the tour is saved
        mid.performClick();
        clickDialogButton(s(R.string.save_recording));
        List<Dialog> ds = AppStart.showingDialogs();
        EditText name = AppStart.first(ds.get(ds.size() - 1).getWindow().getDecorView(), EditText.class);
        name.setText("Abendrunde");
        clickDialogButton(s(R.string.ok_lets_go));
        runStartedServices();
        // Waits up to 20 rounds of 200 for the "tour saved" dialog before asserting on it.
        for (int i = 0; i < 20 && !dialogTexts().contains(s(R.string.tour_saved_message)); i++) {
            AppStart.settle(200);
        }
        assertTrue(dialogTexts().contains(s(R.string.tour_saved_message)));
        assertTrue(!RecordingManager.isRecordingInProgress());
        assertNull(recorder);
        assertEquals(0, f.getRecordedPath().getActualPoints().size());

        Tour t = null;
        // The last tour named "Abendrunde" in the list wins.
        for (Tour c : offMain(() -> RotherDatabase.Companion.getDbInstance().tourDao().loadCustomList())) {
            t = "Abendrunde".equals(c.getName()) ? c : t;
        }
        assertNotNull(t);
        // 111 m before the pause; the way back after it is a new segment of one point
        assertEquals(111, t.getDistance(), 2);
        int id = t.getId();
        // Three points in all: the 2 recorded before the pause and the 1 after the resume.
        assertEquals(3, offMain(() -> RotherDatabase.Companion.getDbInstance().pointDao().loadCustomListByTourIds(Collections.singletonList(id))).size());
    }

    @Test
    public void recordButtonStartsTheRecordingOnceItsPermissionsAreGranted() {
        openMap();
        // With background location denied, the middle button must ask for it rather than start a
        // recording.
        shadowOf(AppStart.app()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        screen.activity.findViewById(R.id.btnMid).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertTrue(!RecordingManager.isRecordingInProgress());

        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // The activity gets the grant answer directly, as the system would pass it on, and must
        // then start the recording.
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        runStartedServices();
        assertTrue(RecordingManager.isRecordingInProgress());
        assertTrue(AppStart.toasts().contains(s(R.string.recording_started)));
    }

    @Test
    public void recordedDistanceOnTheMapCountsEveryLeg() {
        MapFragment f = openMap();
        screen.activity.findViewById(R.id.btnMid).performClick();
        runStartedServices();
        for (int i = 0; i < 4; i++) {
            // Four fixes from 47.400 to 47.403 give three legs of about 111.2 m each, so 333.6 m
            // in all.
            fix(AppStart.app(), 47.400 + i * 0.001, 10.28, 5f); // 111 m apart
        }
        assertEquals(333.6, f.getRecordedDistance(), 1);
    }

    @Test
    public void photoWhileRecordingIsSavedAsPoiAtTheCurrentPosition() throws Exception {
        MapFragment f = openMap();
        android.app.Application app = AppStart.app();
        screen.activity.findViewById(R.id.btnMid).performClick();
        runStartedServices();
        fix(app, 47.41000, 10.27000, 5f);

        // right button: the camera; it writes its photo where it was asked to
        screen.activity.findViewById(R.id.btnRight).performClick();
        // The camera intent is only recorded by the shadow, not run, so the test writes the photo
        // to the output Uri itself.
        ShadowActivity.IntentForResult camera = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40×30 bitmap compressed as JPEG at quality 90 is what the "camera" writes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A file Uri is written to disk directly; any other Uri is served through the shadow
        // content resolver.
        if ("file".equals(out.getScheme())) {
            Files.write(new File(out.getPath()).toPath(), jpeg.toByteArray());
        } else {
            shadowOf(app.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(jpeg.toByteArray()));
        }
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Waits up to 20 rounds of 200 for the "POI saved" toast.
        for (int i = 0; i < 20 && !AppStart.toasts().contains(s(R.string.poi_saved)); i++) {
            AppStart.settle(200);
        }
        assertTrue(AppStart.toasts().toString(), AppStart.toasts().contains(s(R.string.poi_saved)));
        // Start intents queued by now are delivered before the recording file is read.
        runStartedServices();

        // The POI with the smallest id is the one checked.
        long id = offMain(() -> RotherDatabase.Companion.getDbInstance().poiDao().getMinId());
        Poi poi = offMain(() -> RotherDatabase.Companion.getDbInstance().poiDao().load(Collections.singletonList(id))).get(0);
        // The point's Y holds the latitude and its X the longitude of the last fix.
        assertEquals(47.41, poi.getPoint().getY(), 1e-5);
        assertEquals(10.27, poi.getPoint().getX(), 1e-5);
        assertTrue(RecordingFileHelper.readRecordingFileToString(app).contains("POI:" + id));
        assertEquals(1, RecordingFileHelper.readRecordingFile(app).getPois().size());
    }

    @Test
    public void recorderKeepsFixesOfAtMost50mAccuracyAtLeast10mApartAndNoneWhilePaused() {
        android.app.Application app = AppStart.app();
        // Builds the service straight from a START intent with start id 1, bypassing the map's
        // buttons.
        recorder = Robolectric.buildService(RecordingForegroundService2.class,
                RecordingForegroundService2.createIntent(app, RecordingManager.START_RECORDING)).create().startCommand(0, 1);
        // The recorder keeps a fix only when its accuracy is above 0 and at most 50 m, and when it
        // lies at least 10 m from the last kept point; 0.0001° of latitude is about 11.1 m.
        fix(app, 47.40000, 10.28, 0f);    // no accuracy: dropped
        fix(app, 47.40000, 10.28, 50f);   // kept
        fix(app, 47.40020, 10.28, 51f);   // worse than 50 m: dropped
        fix(app, 47.40008, 10.28, 5f);    // 8.9 m: dropped
        fix(app, 47.40010, 10.28, 5f);    // 11.1 m: kept
        // PAUSE is delivered to the same service instance with start id 2.
        recorder.withIntent(RecordingForegroundService2.createIntent(app, RecordingManager.PAUSE_RECORDING)).startCommand(0, 2);
        fix(app, 47.40030, 10.28, 5f);    // paused: dropped

        RecordedTrack track = RecordingFileHelper.readRecordingFile(app);
        List<Gpx.GpxTrekPoint> kept = new ArrayList<>();
        // Points are gathered across all segments, so the count does not depend on how the pause
        // splits them.
        for (Gpx.GpxTrekSegment seg : track.segments) {
            kept.addAll(seg.getTrekPoints());
        }
        assertEquals(2, kept.size());
        assertEquals(47.40000, kept.get(0).getLatitude(), 1e-6);
        assertEquals(47.40010, kept.get(1).getLatitude(), 1e-6);
        assertTrue(track.isPaused());
        String file = RecordingFileHelper.readRecordingFileToString(app);
        assertEquals(file, 1, file.split("START:", -1).length - 1);
        assertEquals(file, 1, file.split("PAUSE:", -1).length - 1);

        // stop: the file goes, the service stops itself
        recorder.withIntent(RecordingForegroundService2.createIntent(app, RecordingManager.STOP_RECORDING)).startCommand(0, 3);
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertTrue(!app.getFileStreamPath(RecordingManager.RECORDING_FILE_NAME).exists());
        // Nothing else runs this service's lifecycle, so it is destroyed here and the field is
        // cleared.
        recorder.destroy();
        recorder = null;
    }

    @Test
    public void startRedeliveredAfterTheProcessWasKilledKeepsTheTrack() {
        android.app.Application app = AppStart.app();
        Intent start = RecordingForegroundService2.createIntent(app, RecordingManager.START_RECORDING);
        recorder = Robolectric.buildService(RecordingForegroundService2.class, start).create().startCommand(0, 1);
        fix(app, 47.40000, 10.28, 5f);
        fix(app, 47.40100, 10.28, 5f);
        recorder.destroy(); // the process is killed; Android starts the service again with its START
        // The new service gets the same START intent with START_FLAG_REDELIVERY and start id 1, as
        // after a restart, and the two points recorded earlier must survive it.
        recorder = Robolectric.buildService(RecordingForegroundService2.class, start).create()
                .startCommand(Service.START_FLAG_REDELIVERY, 1);

        assertEquals(2, RecordingFileHelper.readRecordingFile(app).segments.get(0).getTrekPoints().size());
    }

    @Test
    public void lifecycleRecorderGoesForegroundWithItsNotificationChannel() {
        // Only created, never started: creation alone must put this service in the foreground.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        NotificationManager nm = (NotificationManager) AppStart.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must name a channel that is registered with the NotificationManager,
        // since on Android versions with notification channels a notification without one is not
        // shown.
        assertNotNull(n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        service.destroy();
    }

    @Test
    public void savedRecordedTourHasTheSegmentsDistanceAndDurationWithoutThePause() throws Exception {
        // 10 min walking 111 m, 5 min pause (in place), 10 min walking 111 m on
        RecordedTrack track = new RecordedTrack();
        long t0 = 1_700_000_000_000L;
        double[][] legs = {{47.400, 47.401}, {47.401, 47.402}};
        for (int s = 0; s < 2; s++) {
            // Segment s starts at t0 + s·900000 ms, so the segments start at 0 and 15 min; each
            // lasts 10 min, which leaves a 5 min gap.
            long start = t0 + s * 900_000L;
            track.createSegment(start);
            for (int i = 0; i < 2; i++) {
                Gpx.GpxTrekPoint p = new Gpx.GpxTrekPoint();
                p.setLatitude(legs[s][i]);
                p.setLongitude(10.28);
                p.setEle(900.0);
                // The two points of a segment are 600000 ms (10 min) apart.
                p.setTimestamp(start + i * 600_000L);
                track.addGpxPoint(p);
            }
            // Each segment is closed at its last point's time, passing true only for the first
            // segment.
            track.closeSegment(start + 600_000L, s == 0);
        }
        // saving goes through Room, so it runs in offMain.
        offMain(() -> {
            SaveTourHelper.INSTANCE.saveRecordedTour(AppStart.app(), track, "Zwei Etappen");
            return null;
        });

        Tour t = null;
        for (Tour c : offMain(() -> RotherDatabase.Companion.getDbInstance().tourDao().loadCustomList())) {
            t = "Zwei Etappen".equals(c.getName()) ? c : t;
        }
        assertNotNull(t);
        assertTrue(t.isCustom());
        // Two legs of 0.001° of latitude, about 111.2 m each, give 222.4 m.
        assertEquals(222.4, t.getDistance(), 0.5);
        // 1200 s is the two 600 s legs; the 300 s gap is not counted.
        assertEquals(1200, t.getDuration());
        assertEquals(47.400, t.getStartpoint().getY(), 1e-9);
        int id = t.getId();
        // Two points per segment give 4 stored points.
        assertEquals(4, offMain(() -> RotherDatabase.Companion.getDbInstance().pointDao().loadCustomListByTourIds(Collections.singletonList(id))).size());
    }

    /** Room answers off the main thread only. */
    static <T> T offMain(Callable<T> query) throws Exception {
        // Each call gets a new single-thread executor; get blocks until the query ends and
        // rethrows its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }
}
