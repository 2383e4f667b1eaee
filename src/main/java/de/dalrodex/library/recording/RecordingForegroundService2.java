/*
 * Runs track recording as a foreground service that holds a partial wake lock and appends events
 * and filtered location fixes to the recording file. Callers send an intent whose operation extra
 * picks start, pause, resume, stop or add-POI. onStartCommand notes whether the intent is a
 * redelivery and hands it to onStart, which dispatches on that code. Fixes reach
 * onLocationChanged, which drops them while paused, when too inaccurate or when too close to the
 * last saved point; otherwise it writes them as one line and broadcasts them to
 * LocationChangeReceiver. The pause flag is shared by both paths and is restored from the file
 * when the service is recreated.
 */
package de.dalrodex.library.recording;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import de.dalrodex.library.MapActivity;
import de.dalrodex.library.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static de.dalrodex.library.recording.RecordingManager.ADD_POI;
import static de.dalrodex.library.recording.RecordingManager.LOCATION_ACCURACY;
import static de.dalrodex.library.recording.RecordingManager.LOCATION_QUANTUM;
import static de.dalrodex.library.recording.RecordingManager.PAUSE_RECORDING;
import static de.dalrodex.library.recording.RecordingManager.RECORDING_FILE_NAME;
import static de.dalrodex.library.recording.RecordingManager.RESUME_RECORDING;
import static de.dalrodex.library.recording.RecordingManager.START_RECORDING;
import static de.dalrodex.library.recording.RecordingManager.STOP_RECORDING;

public class RecordingForegroundService2 extends LifecycleService
{
    private static final String TAG = RecordingForegroundService2.class.getSimpleName();

    /**
     * Always uses '.' as the decimal separator and six fraction digits whatever the device locale,
     * so 50.0875 prints as 50.087500 and 0.5 as 0.500000, because at least one integer digit is
     * kept.
     */
    private final static DecimalFormat FORMATTER = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Id passed to startForeground, which rejects an id of zero.
     */
    private static final int ONGOING_NOTIFICATION_ID = 94328;

    private boolean active; // false if service is destroyed
    private boolean pause;
    private PowerManager.WakeLock wl;
    /**
     * Last fix actually written to the file. Distance filtering compares against it rather than
     * against the previous fix received. It starts as null after each onCreate, so the first
     * accepted fix after a recreation is always written.
     */
    private Location lastPersistedLocation;
    /**
     * Set by onStartCommand just before onStart runs, so onStart can tell a system redelivery from
     * a fresh request.
     */
    private boolean redelivered;
    /**
     * Connected in onCreate and on resume, disconnected on pause and in onDestroy; the service
     * passes itself to each call.
     */
    private LocationProvider locProvider = new LocationLiveData2(this);

    @Override
    public void onCreate()
    {
        super.onCreate();

        active = true;
        pause = false;

        Log.i(TAG, "Creating RFS");

        RecordingFileHelper.logEvent(this, "RFS.onCreate");

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off. It is acquired without
        // a timeout and released only in onDestroy, so it lasts for the whole life of the service.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordingService");
        wl.acquire();

        Notification notification = createNotification();

        // The service is started with startForegroundService on newer Android versions, which
        // requires startForeground to be called soon after creation.
        startForeground(ONGOING_NOTIFICATION_ID, notification);

        // This connects before the paused state is read below, so a recreated paused service still
        // receives fixes, and onLocationChanged then drops them.
        locProvider.connect(this);  //start receiving location

        RecordedTrack recordedTrack = RecordingFileHelper.readRecordingFile(this);
        if (recordedTrack != null)
        {
            // A recreated service takes its paused state from the recording file; with no file,
            // pause stays false.
            pause = recordedTrack.isPaused();
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        RecordingFileHelper.logEvent(this, "RFS.onStart");

        // A missing extra defaults to START_RECORDING, so an intent without an operation starts a
        // new recording.
        int operation = intent.getIntExtra("operation", START_RECORDING);


        long timestamp = System.currentTimeMillis();

        if (operation == ADD_POI)
        {
            onPoiAdd(intent);

        } else
        {

            if (operation == START_RECORDING)
            {
                Log.i(TAG, "START_RECORDING");
                // A redelivered START intent, resent after the process was killed, keeps the
                // existing file and pause state instead of wiping the track recorded so far.
                if (!redelivered)
                {
                    pause = false;

                    // Deleting first makes the START line the first line of a fresh file.
                    deleteFile(RECORDING_FILE_NAME);
                    RecordingFileHelper.persistLines(this, "START:" + timestamp);
                }

            } else if (operation == PAUSE_RECORDING)
            {
                pause = true;
                // The pause flag is already set before disconnecting, so any fix that arrives in
                // between is dropped.
                RecordingFileHelper.persistLines(this, "PAUSE:" + timestamp);

                locProvider.disconnect(this);   //stop receiving location


            } else if (operation == RESUME_RECORDING)
            {
                pause = false;
                RecordingFileHelper.persistLines(this, "RESUME:" + timestamp);

                locProvider.connect(this);  //start receiving location

            } else if (operation == STOP_RECORDING)
            {
                Log.i(TAG, "STOP_RECORDING ");
                pause = false;

                // The STOP marker is written and then the recording file is removed. The stopSelf
                // call afterwards leads to onDestroy, which disconnects location and releases the
                // wake lock.
                RecordingFileHelper.persistLines(this, "STOP:" + timestamp);


                boolean fileDeleted = deleteFile(RECORDING_FILE_NAME);

                Log.i(TAG, "FILE DELETED " + fileDeleted);

                //stop the foreground service
                stopSelf();
            }
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Service.onStartCommand hands the intent to onStart, so each operation runs once.
        redelivered = (flags & START_FLAG_REDELIVERY) != 0;
        super.onStartCommand(intent, flags, startId);

        // Asks the system to recreate the service after its process is killed and to deliver the
        // last intent again with START_FLAG_REDELIVERY set, which becomes the redelivered flag.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        RecordingFileHelper.logEvent(this, "RFS.onDestroy");

        Log.i(TAG, "Destroying RFS");
        active = false;

        locProvider.disconnect(this);


        // Balances the single acquire in onCreate.
        wl.release();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        super.onBind(intent);

        // Null means clients cannot bind; the service is driven only through start intents.
        return null;
    }

    private Notification createNotification()
    {
        Intent intentMap = new Intent(this, MapActivity.class);
        intentMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP); //clear back stack
        // Request code 0 with FLAG_UPDATE_CURRENT means one pending intent is reused and updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentMap, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26, so on older versions no channel is
        // created.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationHelperKt.createNotificationChannel(this) : "";

        return new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.service_recording_notification_line1))
                .setContentText(getString(R.string.service_recording_notification_line2))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }


    /**
     * A fix must pass three checks in turn: not paused and non-null, accuracy in (0,
     * LOCATION_ACCURACY] metres, and at least LOCATION_QUANTUM metres from lastPersistedLocation.
     * Example: with fixes 4 m apart along a line, the second fix is 4 m from the saved one and is
     * skipped, the third is 8 m away and is skipped, and the fourth is 12 m away and is written.
     * An accuracy of 0 means none is known, so that fix is rejected.
     */
    public void onLocationChanged(Location location)
    {
        Log.i("XXX", "4");
        Log.i("XXX", "onLocationChanged [pause=" + pause + "]");


        StringBuilder debugLog = new StringBuilder();

        // Gathers the reason for the decision into one line, which goes to the event log only for
        // fixes that pass the pause and null check.
        debugLog.append("onLocationChanged [pause=" + pause + "]");
        if (!pause && location != null)
        {
            if (location.getAccuracy() > 0 && location.getAccuracy() <= LOCATION_ACCURACY)
            {
                debugLog.append(" " + location.getAccuracy());

                Log.i(TAG, "Current location " + location);
                Log.i(TAG, "Last persisted location " + lastPersistedLocation);

                if (lastPersistedLocation == null || lastPersistedLocation.distanceTo(location) >= LOCATION_QUANTUM)
                {
                    debugLog.append("  PERSISTING");

                    Log.i(TAG, "adding location to persist - delta=" + (lastPersistedLocation == null ? "PRVNI" : lastPersistedLocation.distanceTo(location)));

                    long timestamp = System.currentTimeMillis();

                    String latStr = FORMATTER.format(location.getLatitude());
                    String lngStr = FORMATTER.format(location.getLongitude());
                    String eleStr = FORMATTER.format(location.getAltitude());
                    String spdStr = FORMATTER.format(location.getSpeed());

                    List<String> lines = new ArrayList<>();
                    // Line layout is latitude#longitude#elevation#speed#timestamp, where the
                    // timestamp is the current wall-clock time in milliseconds, not the time of
                    // the fix.
                    lines.add(latStr + "#" + lngStr + "#" + eleStr + "#" + spdStr + "#" + timestamp);

                    RecordingFileHelper.persistLines(this, lines);

                    //notify observers
                    Intent intent = new Intent(this, LocationChangeReceiver.class);
                    intent.putExtra("location", location);
                    // Observers receive the full Location only for fixes that were written.
                    sendBroadcast(intent);


                    // Updated only after writing, so skipped fixes never move the reference point.
                    lastPersistedLocation = location;
                } else
                {
                    debugLog.append(", locationTo (" + lastPersistedLocation.distanceTo(location) + ") < QUANTUM (" + LOCATION_QUANTUM + ")");
                }

            } else
            {
                debugLog.append(", accuracy (" + location.getAccuracy() + ") > LOCATION_ACCURACY (" + LOCATION_ACCURACY + ")");
            }

            RecordingFileHelper.logEvent(this, "onLocationChanged " + debugLog.toString());

        }
    }

    private void onPoiAdd(Intent intent)
    {
        RecordingFileHelper.logEvent(this, "RFS.onPoiAdd");

        // A missing poiGuid extra yields 0, which is still written as POI:0.
        long poiGuid = intent.getLongExtra("poiGuid", 0);

        List<String> lines = new ArrayList<>();
        lines.add("POI:" + poiGuid);

        RecordingFileHelper.persistLines(this, lines);
    }

    //RECORDING
    public static void startRecording(Context context)
    {
        Intent intent = createIntent(context, START_RECORDING);

        // ContextCompat uses startForegroundService on API 26 and later and startService before
        // that; the startForeground call in onCreate meets the foreground requirement.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stopRecording(Context context)
    {
        Intent intent = createIntent(context, STOP_RECORDING);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void pauseRecording(Context context)
    {
        Intent intent = createIntent(context, PAUSE_RECORDING);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void resumeRecording(Context context)
    {
        Intent intent = createIntent(context, RESUME_RECORDING);
        ContextCompat.startForegroundService(context, intent);
    }


    public static Intent createIntent(Context context, int operation)
    {
        // onStart reads back the operation code stored here, and addPoi adds its poiGuid extra to
        // the returned intent.
        Intent intent = new Intent(context, RecordingForegroundService2.class);
        intent.putExtra("operation", operation);
        return intent;
    }
}
