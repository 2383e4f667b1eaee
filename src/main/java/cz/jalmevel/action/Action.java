/*
 * Base action that runs one unit of work on a worker thread and reports how it ended. execute()
 * gives each run a new SingleThreadHttpClient built with the optional interceptor, calls the
 * onExecution() hook that subclasses override, and publishes a success or failure ActionEvent
 * through ActionService. The interface methods supply the notification ActionService needs to run
 * in the foreground.
 */
package cz.jalmevel.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.http.SingleThreadHttpClient;
import cz.jalmevel.utils.R;

/**
 * Základní třída pro jednotlivé akce.
 */
public class Action implements INotifiableForegroundAction {
	
	private static final String TAG = Action.class.getSimpleName();
	protected SingleThreadHttpClient http;
	protected HttpInterceptor httpInterceptor;

	public Action() {
		this(null);
	}

	/**
	 * Bude přidán interceptor pro celé HTTP
	 * @param httpInterceptor Může být null
	 */
	public Action(HttpInterceptor httpInterceptor) {
		this.httpInterceptor = httpInterceptor;
	}

	/**
	 * Publishes success only if onExecution() returns normally. Any exception publishes failure.
	 * An interruption is only logged and publishes nothing, because the service itself is shutting
	 * down or cancelling.
	 */
	public void execute() {
		try {
			http = new SingleThreadHttpClient(httpInterceptor);
			Log.i(TAG, "Action started");
			onExecution();
			Log.i(TAG, "Action finished");
			ActionService.publish(ActionEvent.success());
		} catch (InterruptedException ie) {
			Log.e(TAG, "Action interrupted", ie);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
			ActionService.publish(ActionEvent.failure(e));
		} finally {
			// Runs on every outcome, so the client is closed after success, failure or
			// interruption; the null check covers the case where no client was ever assigned.
			if (http != null) {
				http.close();
			}
		}
	}

	/**
	 * The default does nothing, so a plain Action publishes success at once.
	 */
	protected void onExecution() throws Exception {

	}
	
	@Override
	public int getNotifyId() {
		// Every action that does not override this shares the same notification id.
		return 8726;
	}
	
	@Override
	public Notification getForegroundNotification(Context context) {
        // Create the notification channel
        String CHANNEL_ID = context.getString(R.string.notification_channel_update);
        // The channel has to exist before the notification built with its id is shown.
        if((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel(CHANNEL_ID
                        , "Aktualizační služba", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Make push notification
        Notification notification =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle("Aktualizace")
                        .setContentText("Probíhá aktualizace dat v aplikaci.")
                        .setSmallIcon(R.drawable.ic_notif_sync).build();
        return notification;
	}
}
