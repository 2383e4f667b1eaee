/*
 * Holds an app-wide context, a Handler and a Picasso whose memory cache is a PicassoDiskCache, and
 * registers itself in a static AtomicReference on construction so the static getters can reach it.
 * copyCachedImages copies the "Caches" assets folder to storage once per app version, tracking the
 * last copied version in shared preferences.
 */
package cz.jalmevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.squareup.picasso.Picasso;

import cz.jalmevel.picasso.PicassoDiskCache;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.Platform;

import java.util.concurrent.atomic.AtomicReference;

import org.taltevik.StorageHelper;

public class BaseApp {

    /**
     * The most recently constructed instance wins. Until one exists, every static getter throws
     * NullPointerException.
     */
    protected static AtomicReference<BaseApp> instance = new AtomicReference<>();

    protected final Context context;
    protected final Handler handler;

    protected Picasso picasso;

    public BaseApp(Context context) {
        this.context = context;
        // The Handler binds to the Looper of the constructing thread, so construction needs a
        // thread that has a Looper.
        this.handler = new Handler();
        // The instance is registered before Picasso is built, so the static getters work from here
        // on, including getContext used by the preference helpers.
        instance.set(this);

        Picasso.Builder builder = new Picasso.Builder(context);
        builder.memoryCache(new PicassoDiskCache(context));

        this.picasso = builder.build();
    }

    public static Context getContext()
    {
        return instance.get().context;
    }

    public static Handler getHandler()
    {
        return instance.get().handler;
    }

    public static Picasso getPicasso()
    {
        return instance.get().picasso;
    }

    public static <T extends BaseApp> T getInstance()
    {
        // The cast is unchecked; asking for the wrong subtype fails with ClassCastException at the
        // caller.
        return (T)instance.get();
    }

    protected void copyCachedImages(Context context)
    {
        StorageHelper.init(context, false);
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String lastAppVersion = getLastAppVersion();
                String currentAppVersion = Platform.getAppVersionName(context);
                // The stored version defaults to "", so the first run copies. After that, a copy
                // happens only when the version name changes.
                if (EmptinessChecker.isEmpty(lastAppVersion)
                    || !lastAppVersion.equals(currentAppVersion)) {
                    IOUtils.copyAssetsFolderUsingStorageHelper(context, "Caches");
                    // The version is saved only after the copy returns without throwing, so a
                    // failed copy is retried on the next call.
                    putLastAppVersion(currentAppVersion);
                }
            }
        }
        catch (Exception e) {
            // Failures are only logged, so app startup continues without the cached images.
            Log.e(BaseApp.class.getSimpleName(), "Error while copying asset cache", e);
        }
    }

    private static final String DEFAULT_PREFERENCES = "DEFAULT_PREFERENCES";
    private static final String LAST_APP_VERSION = "LAST_APP_VERSION";

    private String getLastAppVersion()
    {
        // Reads through the registered instance's context, not the context passed to
        // copyCachedImages.
        SharedPreferences preferences = getContext().getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String version = preferences.getString(LAST_APP_VERSION, "");

        return version;
    }

    private void putLastAppVersion(String value)
    {
        SharedPreferences preferences = getContext().getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(LAST_APP_VERSION, value);
        edit.apply();
    }
}
