/*
 * Keeps the app's view of the recording, which is whether one is in progress plus the in-memory
 * recorded track, and passes each state change on to the foreground service and the listeners.
 * checkRecordedTrack loads the flag lazily from preferences and the track lazily from the
 * recording file, and every read method calls it first. State-changing methods update the track's
 * segments, then send the matching intent to the service, then fire the state listeners.
 */
package de.dalrodex.library.recording;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;

import de.dalrodex.library.Application;
import de.dalrodex.library.recording.gpx.Gpx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RecordingManager
{
    private static final String TAG = RecordingManager.class.getSimpleName();

    //constants

    public static final int LOCATION_UPDATE = 3;
    /**
     * Operation codes carried in the service intent's operation extra; each value must stay
     * distinct.
     */
    public static final int START_RECORDING = 1;
    public static final int STOP_RECORDING = 2;
    public static final int PAUSE_RECORDING = 5;
    public static final int RESUME_RECORDING = 6;
    public static final int ADD_POI = 4;

    /**
     * Both limits are in metres, since the service compares them with Location.distanceTo and
     * Location.getAccuracy.
     */
    public static final int LOCATION_QUANTUM = 10; // 10m
    public static final int LOCATION_ACCURACY = 50; // 50m
    public static final String RECORDING_FILE_NAME = "recorded-track.txt";

    /**
     * Null until checkRecordedTrack first loads it from preferences; after that it is the cached
     * value, which start and stop also write back.
     */
    private static volatile Boolean recordingInProgress = null;

    private static RecordedTrack recordedTrack;

    /**
     * The track is loaded only while recording is in progress. A null result from the file gives
     * an empty track, so afterwards recordedTrack is non-null whenever recordingInProgress is
     * true.
     */
    private static void checkRecordedTrack()
    {
        if (recordingInProgress == null)
        {
            recordingInProgress = Application.getPreferences().isRecordingInProgress();
        }
        if (recordingInProgress && recordedTrack == null)
        {
            recordedTrack = RecordingFileHelper.readRecordingFile(BaseApp.getContext());

            if (recordedTrack == null)
            {
                recordedTrack = new RecordedTrack();
            }
        }
    }


    public static synchronized void startRecording(Context context)
    {
        recordingInProgress = true;
        Application.getPreferences().setRecordingInProgress(recordingInProgress);

        // A fresh track replaces any previous one, and its first segment opens at the start time.
        recordedTrack = new RecordedTrack();
        recordedTrack.clear();
        recordedTrack.createSegment(System.currentTimeMillis());

        RecordingForegroundService2.startRecording(context);

        Listeners.fireRecordingStateListenerChanged();
    }

    public static synchronized void stopRecording(Context context)
    {
        recordingInProgress = false;
        Application.getPreferences().setRecordingInProgress(recordingInProgress);

        // The flag is already false here, so this call never reads the file, and a segment is
        // closed only if the track was already in memory.
        checkRecordedTrack();

        if (recordedTrack != null)
        {
            recordedTrack.closeSegment(System.currentTimeMillis(), false);
        }

        RecordingForegroundService2.stopRecording(context);

        Listeners.fireRecordingStateListenerChanged();
    }

    public static synchronized void pauseRecording(Context context)
    {
        checkRecordedTrack();

        recordedTrack.closeSegment(System.currentTimeMillis(), true);

        RecordingForegroundService2.pauseRecording(context);

        Listeners.fireRecordingStateListenerChanged();

        Log.e("XXX", "PAUSE" + recordingInProgress.toString());

    }

    public static synchronized void resumeRecording(Context context)
    {
        checkRecordedTrack();

        long timestamp = System.currentTimeMillis();

        // The same timestamp closes the current segment and opens the next one.
        recordedTrack.closeSegment(timestamp, false);

        recordedTrack.createSegment(timestamp);

        RecordingForegroundService2.resumeRecording(context);

        Listeners.fireRecordingStateListenerChanged();
    }


    public static void addPoi(Context context, long poiGuid)
    {
        Intent intent = RecordingForegroundService2.createIntent(context, ADD_POI);
        intent.putExtra("poiGuid", poiGuid);
        // Sent with plain startService rather than startForegroundService.
        context.startService(intent);
    }


    public static synchronized boolean isRecordingInProgress()
    {
        checkRecordedTrack();

        return recordingInProgress;
    }

    public static synchronized boolean isRecordingInPause()
    {
        checkRecordedTrack();

        // Short-circuit evaluation avoids touching recordedTrack, which may be null, when no
        // recording is in progress.
        return recordingInProgress && recordedTrack.isPaused();
    }

    public static synchronized long getRecordingDuration()
    {
        checkRecordedTrack();

        return recordingInProgress ? recordedTrack.getTotalDuration() : 0;
    }

    public static synchronized float getTotalDistance()
    {
        checkRecordedTrack();

        return recordingInProgress ? (float) recordedTrack.getTotalDistance() : 0f;
    }

    public static synchronized boolean hasAnyLocationUpdate()
    {
        checkRecordedTrack();

        // The track can still be null here when no recording is in progress.
        return recordedTrack != null ? recordedTrack.hasAnyLocationUpdate() : false;
    }

    public static synchronized void onLocationUpdate(Location location)
    {

        Gpx.GpxTrekPoint gpxTrekPoint = new Gpx.GpxTrekPoint();
        gpxTrekPoint.setLatitude(location.getLatitude());
        gpxTrekPoint.setLongitude(location.getLongitude());
        gpxTrekPoint.setEle(location.getAltitude());
        // Uses the fix's own time, whereas the service's file line stores wall-clock time.
        gpxTrekPoint.setTimestamp(location.getTime());


        checkRecordedTrack();

        if (recordedTrack != null)
        {
            // Listeners also receive whether addGpxPoint returned 1.
            Listeners.fireRecordingLocationChangeListenerChanged(location, recordedTrack.addGpxPoint(gpxTrekPoint) == 1);
        }
    }

    /**
     * Appends a timestamped line to logovani.txt in the external storage root. I/O failures are
     * ignored, and the writer is closed in every case.
     */
    public static synchronized void logEvent(String msg)
    {
        OutputStreamWriter writer = null;
        try
        {
            File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logovani.txt");
            writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "utf-8");


            writer.append((CalendarUtils.format(CalendarUtils.now(), "dd.MM.yyyy HH:mm:ss.SSS")) + "  " + msg + "\n");
        } catch (IOException errIO)
        {
            // logging is best effort
        } finally
        {
            IOUtils.closeSilently(writer);
        }
    }
}
