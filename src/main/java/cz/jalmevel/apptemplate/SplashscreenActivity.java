package cz.jalmevel.apptemplate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cz.jalmevel.action.ActionEvent;
import cz.jalmevel.action.ActionListener;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.util.ExceptionUtils;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.utils.R;

import java.util.Date;

import org.taltevik.ImporterException;

/**
 * Splashscreen Activity which starts import action, check application upgrade
 * 
 * 
 */
public abstract class SplashscreenActivity extends BaseEasyPermisionActivity implements ActionListener {
	
	public static final String SHOULD_UPGRADE_APP_EXTRA = "cz.jalmevel.SHOULD_UPGRADE_APP";
	private LinearLayout actualizationContainer;
	private ProgressBar progressBar;
	/**
	 * Guards against moving to the main activity twice when more than one action event arrives.
	 */
	boolean movedToMain = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen_loading);
		
		actualizationContainer = (LinearLayout) findViewById(R.id.ll_actualization);
		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

		init();
		
		// A non-null saved state means the activity is being recreated, so no new check is
		// started.
		if(shouldCheckUpdate(savedInstanceState)) {
			checkUpdate();
		} else {
			moveToMain(false);
		}
	}
	
	/**
	 * Do check only when {@link Bundle} is null, device is online and update has been checked more than 24 hours ago.
	 * 
	 * @param savedInstanceState
	 */
	protected boolean shouldCheckUpdate(Bundle savedInstanceState) {
		// With no stored date the last check reads as epoch 0, so the first run is always over the
		// limit.
		long elapsedSinceLastCheck = new Date().getTime() - getUpdateDate().getTime();
		// 86400000 ms = 24 h x 60 min x 60 s x 1000 ms.
		return savedInstanceState == null
				&& NetworkUtils.isOnline(this)
				&& elapsedSinceLastCheck > 86400000L;
	}

	protected void checkUpdate() {
		// Online status is checked again because subclasses may call checkUpdate directly.
		if (NetworkUtils.isOnline(this)) {
			
			actualizationContainer.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			
			checkUpdate(this, this, getAbstractDb());
		} else {
			moveToMain(false);
		}
	}
	
	/**
	 * Perform static update content async task.
	 * 
	 * @param context
	 * @param listener
	 * @param abstractDb
	 */
	public static void checkUpdate(final Context context, final ActionListener listener, final AbstractDB abstractDb) {
		// The session and importer are built on a background thread, not the UI thread.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// The listener is registered before execute so it can't miss the result event.
				ActionService.addListener(listener);
				String url = abstractDb.getUpdateContentUrl();
				
				// forceImport is true and the only file name passed is the update content URL.
				StandardImportAction importAction = new StandardImportAction(abstractDb.newSession(), abstractDb.getObjectFactory(), abstractDb.getHttpInterceptor(), true, url);
				ActionService.execute(importAction);
			}
		};
		AsyncTask.execute(runnable);
	}

	@Override
	public void onActionEvent(ActionEvent event) {
		boolean startUpgradeActivity = false;
		// 1: import succeeded, 2: import failed
		if(event.type == 1) {
			// Only a successful import resets the 24-hour window; a failed one is retried on the
			// next launch.
			saveUpdateDate();
		} else if(event.type == 2) {
			// A missing resource on the server is read as a sign that this app version is out of
			// date, so an upgrade is offered.
			if(ExceptionUtils.isReason(event, ImporterException.Reason.RESOURCE_DOES_NOT_EXIST)) {
				startUpgradeActivity = true;
			}
		}
		
		if(!movedToMain) {
			movedToMain = true;
			moveToMain(startUpgradeActivity);
		}
	}

	private void saveUpdateDate() {
		Date now = new Date(System.currentTimeMillis());
		
		SharedPreferences prefs = getPreferences(MODE_APPEND);
		prefs.edit().putLong("lastUpdateCheck", now.getTime()).apply();
		// The value is already written by apply; this commit has no pending changes of its own.
		prefs.edit().commit();
	}
	
	protected Date getUpdateDate() {
		SharedPreferences prefs = getPreferences(MODE_APPEND);
		return new Date(prefs.getLong("lastUpdateCheck", 0));
	}

	/**
	 * Move to "real" application.
	 * 
	 * @param upgradeApplication Ask the user for recommendation of application upgrade.
	 */
	public void moveToMain(boolean upgradeApplication) {
		Intent i = getMainActivityIntent();
		if(upgradeApplication) {
			i.putExtra(SHOULD_UPGRADE_APP_EXTRA, true);
		}
		startActivity(i);
		// finish removes the splash screen so that Back does not return to it.
		finish();
	}
	
	/**
	 * Get instance of AbstractDb implementation.
	 * 
	 * @return
	 */
	protected abstract AbstractDB getAbstractDb();

	/**
	 * Get main activity intent.
	 * 
	 * @return
	 */
	protected abstract Intent getMainActivityIntent();

	/**
	 * Called in onCreate before the update check.
	 */
	protected abstract void init();
}
