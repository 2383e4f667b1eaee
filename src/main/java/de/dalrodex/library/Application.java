/*
 * Sets up process-wide state when the app starts, and runs one-time data migrations when the app
 * version changes. Push notification setup runs in every process, while the database, preferences,
 * storage helper and crash reporting are set up only in processes whose name lacks ":recorder".
 * The stored version code is compared with the current one, the upgrade steps run, and only then
 * is the new code saved. The static DB, preferences and globalViewModel fields are shared with the
 * rest of the app. The class is also its own ViewModelStoreOwner, so GlobalViewModel lives in a
 * static store for the whole process.
 */
package de.dalrodex.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.multidex.MultiDex;

import com.onesignal.OneSignal;

import cz.jalmevel.util.Platform;

import de.dalrodex.library.components.GlobalViewModel;
import de.dalrodex.library.database.RotherDatabase;
import de.dalrodex.library.livedata.Logger;
import de.dalrodex.library.recording.Preferences;
import de.dalrodex.library.recording.RecordingManager;
import de.dalrodex.library.utils.ConfigUtils;
import de.dalrodex.library.utils.DeleteHelper;
import de.dalrodex.library.utils.FavouritesAndBoughtUtils;
import de.dalrodex.library.utils.FetchStrategy;
import de.dalrodex.library.utils.LogcatReporter;

import java.io.File;

import org.taltevik.StorageHelper;

public class Application extends android.app.Application implements ViewModelStoreOwner {

    public static final boolean IS_GENERATOR_ENABLED = false;

    /**
     * Assigned only in non-recorder processes, so it stays null in the recorder process.
     */
    public static RotherDatabase DB;

    /**
     * Like DB, this is null in the recorder process, and getPreferences then returns null.
     */
    private static Preferences preferences;

    public static GlobalViewModel globalViewModel;

    /**
     * Static and never cleared in this class, so the ViewModels kept here last as long as the
     * process.
     */
    private static ViewModelStore appViewModelStore = new ViewModelStore();

    /**
     * Set to true only by the map-dialog upgrade step below, and never reset here.
     */
    public static boolean showMapDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before the process check, so the recorder process also initialises
        // notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // Application is automatically run in all processes
        // Avoid opening database in different process than the main one

        if (!getCurrentProcessName().contains(":recorder")) {

            synchronized (this) {
                // These steps run in this order. preferences must be assigned before it is read
                // just below.
                configureCrashReporting();
                new BaseAppExt(this);

                DB = RotherDatabase.getDatabase(this);
                preferences = new Preferences(this);

                StorageHelper.init(this, true);
            }

            // This is null when no version code has been stored yet, as on a first install. Every
            // upgrade step below requires a non-null value, so a fresh install skips them all.
            final Integer appVersionCodeOld = preferences.getInteger("appVersionCode");
            final int appVersionCodeNew = Platform.getAppVersionCode();
            // The Integer is unboxed, so this compares numbers. Any version change, up or down,
            // stops a running recording.
            if (appVersionCodeOld != null && appVersionCodeOld != appVersionCodeNew) {
                RecordingManager.stopRecording(this);

            }

            if (getResources().getBoolean(R.bool.show_map_dialog)) {
                // Example: with a stored code of 120 and the resource flag on, this step resets
                // the guide download time, deletes synced content and clears favourite tours.
                // Because 120 is not below 110, the file wipe further down does not run.
                if (appVersionCodeOld != null && appVersionCodeOld < 124) {
                    showMapDialog = true;
                    FetchStrategy.INSTANCE.resetLastSuccessDownload(FetchStrategy.ModelType.ALL_GUIDES);
                    DeleteHelper.INSTANCE.deleteAllSyncWithProgressBar(false, false);
                    FavouritesAndBoughtUtils.INSTANCE.deleteAllToursFromFavourites();
                }
            }
            // When the stored code is below 110, it is also below 124, so the map step above has
            // already run before this wipe.
            if (getResources().getBoolean(R.bool.delete_old_app_content)) {
                if (appVersionCodeOld != null && appVersionCodeOld < 110) {
                    // Credentials are read from the default shared preferences after the
                    // directories are wiped. They are then copied into ConfigUtils.
                    deleteAllFiles();
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String userName = sharedPrefs.getString("username", null);
                    String password = sharedPrefs.getString("password", null);
                    Logger.INSTANCE.logDebug("username: " + userName, "Old Rother");
                    Logger.INSTANCE.logDebug("password: " + (password != null ? "***" : null), "Old Rother");
                    if (userName != null) {
                        ConfigUtils.INSTANCE.setUserName(userName);
                    }
                    if (password != null) {
                        ConfigUtils.INSTANCE.setPassword(password);
                    }
                    // Vouchers are marked for refresh when at least one credential was carried
                    // over.
                    if (userName != null || password != null) {
                        DashboardActivity.Companion.setRefreshVouchers(true);
                    }
                }
            }

            // Saved only after the upgrade steps, so they run once per upgrade. If a step crashes,
            // they run again on the next start.
            preferences.putInteger("appVersionCode", appVersionCodeNew);

        }

        ViewModelProvider.AndroidViewModelFactory androidViewModelFactory;
        Application application = this;
        androidViewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        // This app is the owner, so GlobalViewModel is kept in appViewModelStore, and later get
        // calls return the same instance.
        globalViewModel = new ViewModelProvider(application, androidViewModelFactory).get(GlobalViewModel.class);
    }

    /**
     * Wipes internal files and cache, then every external files and cache directory. Null entries,
     * such as unavailable volumes, are skipped by the null check in deleteRecursive.
     */
    private void deleteAllFiles() {
        deleteRecursive(this.getFilesDir());
        deleteRecursive(this.getCacheDir());
        File[] externalMedia = ContextCompat.getExternalFilesDirs(this, null);
        for (File file : externalMedia) {
            deleteRecursive(file);
        }
        File[] getExternalCacheDirs = ContextCompat.getExternalCacheDirs(this);
        for (File file : getExternalCacheDirs) {
            deleteRecursive(file);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete does not remove a
     * directory that still has contents. Results of delete are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    private void configureCrashReporting() {
        LogcatReporter.install();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /**
     * Returns "" when no running process matches this pid. Because "" does not contain
     * ":recorder", that case is treated as the main process.
     */
    private String getCurrentProcessName() {
        String currentProcessName = "";

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return appViewModelStore;
    }
}
