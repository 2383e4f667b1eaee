package de.dalrodex.rother_touren.recording;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;

import de.dalrodex.rother_touren.Application;
import de.dalrodex.rother_touren.recording.gpx.Gpx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RecordingManager
{
	/**
	 * The minimum distance between the subsequent location fixes
	 */
	public static final int LOCATION_QUANTUM = 10; // in meters

	/**
	 * The minimum horizontal accuracy for persistence using the GPS in meters
	 */
	public static final int LOCATION_ACCURACY = 50; // in meters

	/**
	 * The name of the file with recorded track
	 */
	public static final String RECORDING_FILE_NAME = "recorded-track.txt";


	/**
	 * The operation code for LOCATION_UPDATE
	 */
	public static final int LOCATION_UPDATE = 3;
	/**
	 * The operation code for ADD_POI
	 */
	public static final int ADD_POI = 4;
	/**
	 * The operation code for START_RECORDING
	 */
	public static final int START_RECORDING = 1;
	/**
	 * The operation code for STOP_RECORDING
	 */
	public static final int STOP_RECORDING = 2;
	/**
	 * The operation code for PAUSE
	 */
	public static final int PAUSE_RECORDING = 5;
	/**
	 * The operation code for RESUME
	 */
	public static final int RESUME_RECORDING = 6;

	private static final String TAG = RecordingManager.class.getSimpleName();

	private static volatile Boolean recordingInProgress;
	private static RecordedTrack recordedTrack;


	private static void checkRecordedTrack()
	{
		if (null == recordingInProgress) {
			recordingInProgress = Application.getPreferences().isRecordingInProgress();
		}

		// Unboxing fails with a NullPointerException if the preferences could not supply a value;
		// otherwise a track exists whenever recording is in progress.
		if (recordingInProgress && null == recordedTrack) {
			recordedTrack = RecordingFileHelper.readRecordingFile(BaseApp.getContext());
			if (null == recordedTrack) {
				// An empty track stands in when no file can be read, so the callers that
				// dereference recordedTrack do not fail.
				recordedTrack = new RecordedTrack();
			}
		}
	}

	/**
	 * Tells the RecordingForegroundService2 to start the recording process
	 *
	 * @param context
	 *            the context of this activity
	 */
	public static synchronized void startRecording(Context context)
	{
		recordingInProgress = true;
		Application.getPreferences().setRecordingInProgress(recordingInProgress);
		recordedTrack = new RecordedTrack();
		// The persisted flag is set before the service is started, so checkRecordedTrack sees the
		// recording after a process restart.
		recordedTrack.clear();
		recordedTrack.createSegment(System.currentTimeMillis());
		RecordingForegroundService2.startRecording(context);

		Listeners.fireRecordingStateListenerChanged();
	}

	/**
	 * Tells the RecordingForegroundService2 to stop the recording process
	 *
	 * @param context
	 *            the activity from which the request was called
	 */
	public static synchronized void stopRecording(Context context)
	{
		recordingInProgress = false;
		Application.getPreferences().setRecordingInProgress(recordingInProgress);

		checkRecordedTrack();
		if (recordedTrack != null) {
			// Null only when no recording was in progress, since checkRecordedTrack then creates
			// no track.
			recordedTrack.closeSegment(System.currentTimeMillis(), false);
		}
		RecordingForegroundService2.stopRecording(context);
		Listeners.fireRecordingStateListenerChanged();
	}

	public static synchronized void pauseRecording(Context context)
	{
		checkRecordedTrack();
		// Assumes a recording is in progress; otherwise recordedTrack may be null here.
		recordedTrack.closeSegment(System.currentTimeMillis(), true);
		RecordingForegroundService2.pauseRecording(context);
		Listeners.fireRecordingStateListenerChanged();
		Log.e("XXX", "PAUSE" + recordingInProgress.toString());
	}

	public static synchronized void resumeRecording(Context context)
	{
		checkRecordedTrack();
		long now = System.currentTimeMillis();
		// The paused segment is closed at the same instant the new one opens, so the pause gap is
		// not counted as recording time.
		recordedTrack.closeSegment(now, false);
		recordedTrack.createSegment(now);
		RecordingForegroundService2.resumeRecording(context);
		Listeners.fireRecordingStateListenerChanged();
	}

	/**
	 * Creates the intent for adding a POI and passes it to the RecordingForegroundService2
	 *
	 * @param context
	 *            the activity from which the request was called
	 */
	public static void addPoi(Context context, long poiGuid)
	{
		Intent intent = RecordingForegroundService2.createIntent(context, ADD_POI);
		intent.putExtra("poiGuid", poiGuid);
		// Uses startService rather than startForegroundService, so on Android O and later this
		// call only succeeds while the app may start background services.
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
		return recordingInProgress ? (float) recordedTrack.getTotalDistance() : 0;
	}

	public static synchronized boolean hasAnyLocationUpdate()
	{
		checkRecordedTrack();
		if (recordedTrack != null) {
			return recordedTrack.hasAnyLocationUpdate();
		}
		return false;
	}


	//region **********          BROADCAST

	public static synchronized void onLocationUpdate(Location location)
	{
		Gpx.GpxTrekPoint p = new Gpx.GpxTrekPoint();
		p.setLatitude(location.getLatitude());
		p.setLongitude(location.getLongitude());
		p.setEle(location.getAltitude());
		p.setTimestamp(location.getTime());
		checkRecordedTrack();
		// notify listeners with first location result
		Listeners.fireRecordingLocationChangeListenerChanged(location,
				recordedTrack.addGpxPoint(p) == 1);
	}

	//endregion


	//region **********          LOG

	public static synchronized void logEvent(String message)
	{
		OutputStreamWriter writer = null;
		try {
			// Appends to a file in shared external storage; every IOException is swallowed, so
			// logging never interrupts the caller.
			File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logovani.txt");
			writer = new OutputStreamWriter(
					new FileOutputStream(logFile, true), "utf-8");
			writer.append(CalendarUtils.format(CalendarUtils.now(), "dd.MM.yyyy HH:mm:ss.SSS") + "  " + message + "\n");
		} catch (IOException e) {
			// ignore
		} finally {
			IOUtils.closeSilently(writer);
		}
	}

	//endregion

}
