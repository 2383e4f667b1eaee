package de.dalrodex.rother_touren.recording;

import android.app.Notification;
import android.app.PendingIntent;
import android.arch.lifecycle.LifecycleService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import de.dalrodex.rother_touren.MapActivity;
import de.dalrodex.rother_touren.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A foreground service for the recording of locations
 */
public class RecordingForegroundService2 extends LifecycleService
{
	/**
	 * The id of the notification for the recording process (unique inside the package)
	 */
	private static final int ONGOING_NOTIFICATION_ID = 94328;
	/**
	 * The TAG for the logging
	 */
	private static final String TAG;

	static {
		TAG = RecordingForegroundService2.class.getSimpleName();
	}

	/**
	 * Fixed English symbols keep the decimal separator a dot regardless of device locale, so a
	 * stored line always splits cleanly on '#'; six fraction digits of a degree is roughly ten
	 * centimetres.
	 */
	private static final DecimalFormat FORMATTER = new DecimalFormat("###0.000000",
			new DecimalFormatSymbols(Locale.ENGLISH));

	private Location lastPersistedLocation;

	private PowerManager.WakeLock wl;
	private boolean pause;
	private boolean active;
	private boolean redelivery;

	private LocationProvider locProvider = new LocationLiveData2(this);

	/**
	 * The creation method of the service
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		this.active = true;
		this.pause = false;

		Log.i(TAG, "Creating RFS");
		RecordingFileHelper.logEvent(this, "RFS.onCreate");

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off so fixes keep arriving; it
		// is held from creation until onDestroy releases it.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordingService");
		wl.acquire();

		// Must run soon after creation, because a service started through startForegroundService
		// is stopped by the system if it does not call startForeground in time.
		startForeground(ONGOING_NOTIFICATION_ID, createNotification());

		this.locProvider.connect(this);

		// Restores the pause flag from the file after the process was killed and restarted, so a
		// paused recording does not resume persisting fixes.
		RecordedTrack rt = RecordingFileHelper.readRecordingFile(this);
		if (rt != null) {
			this.pause = rt.isPaused();
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		RecordingFileHelper.logEvent(this, "RFS.onStart");

		// A missing extra defaults to 1, which equals START_RECORDING and would wipe the recording
		// file.
		int operation = intent.getIntExtra("operation", 1);
		long now = System.currentTimeMillis();
		if (operation == RecordingManager.ADD_POI) {
			onPoiAdd(intent);
		} else if (operation == RecordingManager.START_RECORDING && !redelivery) {
			Log.i(TAG, "START_RECORDING");
			pause = false;
			// Deleting before writing START makes START the first line of a fresh file.
			deleteFile(RecordingManager.RECORDING_FILE_NAME);
			RecordingFileHelper.persistLines(this, "START:" + now);
		} else if (operation == RecordingManager.PAUSE_RECORDING) {
			pause = true;
			RecordingFileHelper.persistLines(this, "PAUSE:" + now);
			//disconnect from the LocationProvider (for pause)
			locProvider.disconnect(this);
		} else if (operation == RecordingManager.RESUME_RECORDING) {
			pause = false;
			RecordingFileHelper.persistLines(this, "RESUME:" + now);
			locProvider.connect(this);
		} else if (operation == RecordingManager.STOP_RECORDING) {
			Log.i(TAG, "STOP_RECORDING ");
			pause = false;
			// save the STOP:timestamp to mark end of the recording
			RecordingFileHelper.persistLines(this, "STOP:" + now);
			// STOP is written and then the whole file is deleted straight away, so no STOP line
			// survives in the file.
			boolean delete = deleteFile(RecordingManager.RECORDING_FILE_NAME);
			Log.i(TAG, "FILE DELETED " + delete);
			stopSelf();
		}

	}

	/**
	 * The onStartCommand method for the service - used to differentiate between the START_RECORDING  and
	 * STOP_RECORDING operation
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		redelivery = (flags & START_FLAG_REDELIVERY) != 0;
		// The base implementation dispatches every operation through onStart; with
		// START_REDELIVER_INTENT a killed service gets its last intent again, and a redelivered
		// START_RECORDING keeps the existing file.
		super.onStartCommand(intent, flags, startId);
		/* If the service is killed, it is restarted with the last delivered Intent */
		return START_REDELIVER_INTENT;
	}

	/**
	 * The destruction method of the service
	 */
	@Override
	public void onDestroy()
	{
		RecordingFileHelper.logEvent(this, "RFS.onDestroy");

		Log.i(TAG, "Destroying RFS");
		this.active = false;
		locProvider.disconnect(this);

		wl.release();
		super.onDestroy();
	}

	/**
	 * Method for binding, calls the super implementation of onBind
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		super.onBind(intent);
		return null;
	}

	/**
	 * Creates the notification to be displayed in the recording process
	 */
	private Notification createNotification()
	{
		Intent notificationIntent = new Intent(this, MapActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Below Android O channels do not exist and the channel id is ignored, so an empty id
		// suffices there.
		String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationHelperKt.createNotificationChannel(this) : "";

		return new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.ic_notif)
				.setContentTitle(getString(R.string.service_recording_notification_line1))
				.setContentText(getString(R.string.service_recording_notification_line2))
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.build();
	}

	/**
	 * Handles a new location fix and persists it if it is accurate enough and far enough from the last one
	 */
	public void onLocationChanged(Location newLocation)
	{
		Log.i("XXX", "4");
		Log.i("XXX", "onLocationChanged [pause=" + pause + "]");
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("onLocationChanged [pause=" + pause + "]");

		// Paused fixes are dropped without being logged.
		if (!pause && newLocation != null) {
			// if location accurracy was below LOCATION_ACCURRACY (in meters)
			if (newLocation.getAccuracy() > 0 && newLocation.getAccuracy() <= RecordingManager.LOCATION_ACCURACY) {
				logMessage.append(" " + newLocation.getAccuracy());
				Log.i(TAG, "Current location " + newLocation);
				Log.i(TAG, "Last persisted location " + lastPersistedLocation);

				// if last persisted location is null or distance to new location is above LOCATION_QUANTUM meters
				if (lastPersistedLocation == null || lastPersistedLocation.distanceTo(newLocation) >= RecordingManager.LOCATION_QUANTUM) {
					logMessage.append("  PERSISTING");
					Log.i(TAG, "adding location to persist - delta="
							+ ((lastPersistedLocation == null) ? "PRVNI" : lastPersistedLocation.distanceTo(newLocation)));

					// store location to file
					long ts = System.currentTimeMillis();
					String lat = FORMATTER.format(newLocation.getLatitude());
					String lon = FORMATTER.format(newLocation.getLongitude());
					String alt = FORMATTER.format(newLocation.getAltitude());
					String speed = FORMATTER.format(newLocation.getSpeed());

					List<String> lines = new ArrayList<>();
					// Line format: lat#lon#alt#speed#timestamp, the timestamp being wall-clock
					// time at persistence rather than the fix time.
					lines.add(lat + "#" + lon + "#" + alt + "#" + speed + "#" + ts);
					RecordingFileHelper.persistLines(this, lines);

					// notify the LocationChangeReceiver about the persisted location
					Intent intent = new Intent(this, LocationChangeReceiver.class);
					intent.putExtra("location", newLocation);
					sendBroadcast(intent);

					// store location as last for another run
					this.lastPersistedLocation = newLocation;
				} else {
					logMessage.append(", locationTo (" + lastPersistedLocation.distanceTo(newLocation) + ") < QUANTUM (" + RecordingManager.LOCATION_QUANTUM + ")");
				}
			} else {
				logMessage.append(", accuracy (" + newLocation.getAccuracy() + ") > LOCATION_ACCURACY (" + RecordingManager.LOCATION_ACCURACY + ")");
			}
			RecordingFileHelper.logEvent(this, "onLocationChanged " + logMessage.toString());
		}
	}

	/**
	 * A method for adding a POI to the recording
	 *
	 * @param intent
	 *            the message by which this method was called
	 */
	private void onPoiAdd(Intent intent)
	{
		RecordingFileHelper.logEvent(this, "RFS.onPoiAdd");

		// read the GUID of the created POI
		long poiGuid = intent.getLongExtra("poiGuid", 0);
		// persist the POI by using the GUID
		List<String> lines = new ArrayList<>();
		lines.add("POI:" + poiGuid);
		RecordingFileHelper.persistLines(this, lines);
	}

	public static void startRecording(Context context)
	{
		ContextCompat.startForegroundService(context, createIntent(context, RecordingManager.START_RECORDING));
	}

	public static void stopRecording(Context context)
	{
		ContextCompat.startForegroundService(context, createIntent(context, RecordingManager.STOP_RECORDING));
	}

	public static void pauseRecording(Context context)
	{
		ContextCompat.startForegroundService(context, createIntent(context, RecordingManager.PAUSE_RECORDING));
	}

	public static void resumeRecording(Context context)
	{
		ContextCompat.startForegroundService(context, createIntent(context, RecordingManager.RESUME_RECORDING));
	}

	public static Intent createIntent(Context context, int operation)
	{
		Intent svc = new Intent(context, RecordingForegroundService2.class);
		svc.putExtra("operation", operation);
		return svc;
	}
}
