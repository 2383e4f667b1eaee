/*
 * Runs one Action at a time inside an Android service. Static methods, guarded by a single lock,
 * keep a pending action and start the service, in the foreground on Android O and later. Each
 * start command submits a RunnableWrapper to a single-thread executor. The wrapper takes the
 * pending action, runs it, and calls stopSelf with its start id. Listeners receive the events that
 * actions publish. onDestroy clears the running flag and publishes HALTING.
 */
package cz.jalmevel.action;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cz.jalmevel.BaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ActionService extends Service {

	public static final String INPUT_PARAM_ACTION_ID = "actionId";
	private static final String TAG = "ActionExecutorService";
	private static final Object lock = new Object();

	// Statics
	private static List<ActionListener> listeners = new ArrayList<>();
	/**
	 * Set by execute() and cleared only in onDestroy(), so it stays true from the request until
	 * the service is gone.
	 */
	private static boolean running = false;
	/**
	 * One-slot hand-off to the worker; the runnable reads it and sets it to null so it runs once.
	 */
	private static Action action = null;
	private static Future<?> future = null;
	private static Action notifyAction = null;

	/**
	 * Has a single thread, so submitted runs execute strictly one after another.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Overwrites any pending action not yet taken. When two calls come before the worker reads the
	 * slot, only the second action runs, and the extra runnable finds null and just stops.
	 */
	public static void execute(Action a) {
		synchronized (lock) {
			running = true;
			action = a;
			notifyAction = a;
			Intent intent = new Intent(BaseApp.getContext(), ActionService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(BaseApp.getContext(), intent);
			} else {
				BaseApp.getContext().startService(intent);
			}
		}
	}

	/**
	 * Interrupts only the most recently submitted task and drops any pending action; notifyAction
	 * is kept.
	 */
	public static void cancel() {
		synchronized (lock) {
			if (future != null) {
				future.cancel(true);
				future = null;
			}
			action = null;
		}
	}

	public static boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	public static void addListener(ActionListener a) {
		synchronized (lock) {
			listeners.add(a);
		}
	}

	public static void removeListener(ActionListener a) {
		synchronized (lock) {
			listeners.remove(a);
		}
	}

	/**
	 * Delivery is posted through BaseApp's handler, so listeners run later and outside the lock.
	 */
	public static void publish(final ActionEvent e) {
		synchronized (lock) {
			for (final ActionListener listener : listeners) {
				BaseApp.getHandler().post(new Runnable() {
					@Override
					public void run() {
						listener.onActionEvent(e);
					}
				});
			}
		}
	}

	// Statics end

	private PowerManager.WakeLock wl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate() - " + this);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Held for the whole life of the service and released in onDestroy().
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);    
		wl.acquire();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Uses the last executed action, which cancel() does not clear, so the notification
			// is available even if the pending action was cancelled before the service was created.
			Action n;
			synchronized (lock) {
				n = notifyAction;
			}
			startForeground(n.getNotifyId(),
					n.getForegroundNotification(this));
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()" + this);
		super.onDestroy();
		wl.release();
		// Interrupts a running action, which then ends through its InterruptedException path.
		executorService.shutdownNow();
		synchronized (lock) {
			ActionService.running = false;
			ActionService.publish(ActionEvent.HALTING);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "onStart() startId=" + startId );
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand() startId=" + startId);
		handleCommand(intent, startId);
		// A killed service is not restarted, because the pending action lives only in static
		// memory.
		return START_NOT_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {
		Log.i(TAG, "Sluzba startuje se startId=" + startId);
		submitTask(startId, intent);
	}

	private void submitTask(int startId, Intent intent) {
		Log.d(TAG, "Submitting action to executor service");
		synchronized (lock) {
			future = executorService.submit(new RunnableWrapper(startId));
		}
	}

	private class RunnableWrapper implements Runnable {

		private final int startId;

		public RunnableWrapper(int id) {
			startId = id;
		}

		@Override
		public void run() {
			Action a = null;
			synchronized (lock) {
				a = ActionService.action;
				ActionService.action = null;
			}
			if (a != null) {
				a.execute();
			}
			// stopSelf(startId) stops the service only if no newer start has arrived, so queued
			// runs still execute.
			stopSelf(startId);
		}
	}
}
