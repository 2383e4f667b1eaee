package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import de.dalrodex.library.network.ServerSettings;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric the way Android would: the Application Robolectric made from the
 * manifest, the servers pointed at the local server, the manifest's permissions granted, then an
 * intent (by default the launcher's) whose activity is created, started and resumed; every
 * activity it starts in turn is followed the same way until none is started any more. Used by
 * {@link StartApp} (the README's start command) and by the dashboard test.
 */
public final class AppStart {

    /** The screen the start ended on. */
    public static final class Screen {
        public Activity activity;
        /** Drives the activity shown: e.g. {@code controller.pause().stop().destroy()} to close it. */
        public ActivityController<? extends Activity> controller;
        /** The activities followed, in order (class names). */
        public final List<String> path = new ArrayList<>();
        /** What an activity threw on its way to the screen (the app would have stopped), or null. */
        public Throwable crash;
        /** An intent that was started but is no activity of the app (e.g. a store link). */
        public final List<Intent> foreignIntents = new ArrayList<>();

        /** The visible texts of the activity's window; button labels as "[label]". */
        public List<String> texts() {
            List<String> out = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), out);
            return out;
        }

        /** The action bar's title, or null. */
        public String title() {
            if (activity instanceof AppCompatActivity) {
                androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null && bar.isShowing() && bar.getTitle() != null) {
                    return bar.getTitle().toString();
                }
            }
            return activity.getActionBar() != null && activity.getActionBar().isShowing()
                    ? String.valueOf(activity.getActionBar().getTitle()) : null;
        }
    }

    private static final int MAX_HOPS = 10;

    private AppStart() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app's four server URLs (default preferences) at the local server. */
    public static void pointServersAt(LocalServer server) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(ServerSettings.KEY_CONTENT_URL, server.contentUrl())
                .putString(ServerSettings.KEY_VOUCHER_URL, server.voucherUrl())
                .putString(ServerSettings.KEY_TILE_URL, server.tileUrl())
                .putString(ServerSettings.KEY_TILE_ZIP_URL, server.tileZipUrl())
                .commit();
    }

    /**
     * Grants every permission the manifest asks for: the normal ones as installing does, the
     * dangerous ones as a user who taps "allow" does. Returns them.
     */
    public static List<String> grantManifestPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> granted = new ArrayList<>();
        if (info.requestedPermissions != null) {
            for (String p : info.requestedPermissions) {
                granted.add(p);
            }
        }
        shadowOf(app()).grantPermissions(granted.toArray(new String[0]));
        return granted;
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveActivity(main, 0);
        if (ri == null || ri.activityInfo == null) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        return main.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Launches the intent and follows the activities started from it until one shows and starts
     * no further one.
     */
    public static Screen launch(Intent first, long settleMillis) {
        shadowOf(app()).clearNextStartedActivities();
        return run(new Screen(), null, first, settleMillis);
    }

    /**
     * After a click on the screen: follows the activities started since, as {@link #launch} does;
     * the screen stays the same one if none was started.
     */
    public static Screen follow(Screen from, long settleMillis) {
        settle(settleMillis);
        Intent intent = nextStarted();
        Screen screen = new Screen();
        screen.path.addAll(from.path);
        if (intent == null) {
            screen.activity = from.activity;
            screen.controller = from.controller;
            layout(screen.activity);
            return screen;
        }
        return run(screen, from.controller, intent, settleMillis);
    }

    /** Clicks the visible view that shows the text (its own or, for a row, a child's). */
    public static void click(Activity activity, String text) {
        layout(activity);
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no visible view shows \"" + text + "\"");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type under v, depth first (a visible one), or null. */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible view that shows the text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Screen run(Screen screen, ActivityController<? extends Activity> from, Intent first,
            long settleMillis) {
        Intent intent = first;
        ActivityController<? extends Activity> shown = from;
        for (int hop = 0; hop < MAX_HOPS && intent != null; hop++) {
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                screen.foreignIntents.add(intent);
                intent = nextStarted();
                continue;
            }
            if (shown != null && !shown.get().isFinishing()) {
                shown.pause();
            }
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
            screen.path.add(cls.getName());
            try {
                next.create();
                if (!next.get().isFinishing()) {
                    next.start().postCreate(null).resume().visible().topActivityResumed(true);
                }
                settle(settleMillis);
            } catch (RuntimeException | Error e) {
                screen.crash = e;
                screen.activity = next.get();
                screen.controller = next;
                return screen;
            }
            if (shown != null) {
                if (shown.get().isFinishing()) {
                    shown.destroy();
                } else {
                    shown.stop();
                }
            }
            shown = next;
            intent = nextStarted();
            if (intent == null && shown.get().isFinishing()) {
                shown.destroy();
                screen.activity = shown.get();
                screen.controller = shown;
                return screen;
            }
        }
        if (shown != null) {
            layout(shown.get());
            settle(settleMillis / 4);
            screen.activity = shown.get();
            screen.controller = shown;
        }
        return screen;
    }

    /** The activity class the intent resolves to in this app, or null. */
    static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName c = intent.getComponent();
        String name = null;
        if (c != null) {
            name = c.getClassName();
        } else {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app().getPackageName().equals(ri.activityInfo.packageName)) {
                name = ri.activityInfo.name;
                intent.setComponent(new ComponentName(ri.activityInfo.packageName, name));
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The last of the activities started since the last call (startActivities: the top one);
     * Robolectric hands the newest out first.
     */
    private static Intent nextStarted() {
        Intent last = shadowOf(app()).getNextStartedActivity();
        shadowOf(app()).clearNextStartedActivities();
        return last;
    }

    /**
     * Lets the main looper run with the clock moving as in real time, so that work handed to real
     * background threads can post its results back; ends once nothing new came for a while, at
     * the latest after maxMillis.
     */
    public static void settle(long maxMillis) {
        Looper main = Looper.getMainLooper();
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 6) {
            boolean wasIdle = shadowOf(main).isIdle();
            shadowOf(main).idleFor(Duration.ofMillis(50));
            quiet = wasIdle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(main).idle();
    }

    /** Measures and lays out the activity's window at the display's size. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Visible TextViews (and buttons, as "[label]") with text under the view, in drawing order. */
    public static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
                String s = t.toString().trim().replace('\n', ' ');
                out.add(v instanceof Button ? "[" + s + "]" : s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** Dialogs that are showing now. */
    public static List<Dialog> showingDialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.add(d);
            }
        }
        return out;
    }

    /** The texts of the toasts shown so far. */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(app()).getShownToasts()) {
            CharSequence s = null;
            try {
                // Robolectric's toast shadow keeps the text of makeText/setText
                Object shadow = org.robolectric.shadow.api.Shadow.extract(t);
                java.lang.reflect.Field f = shadow.getClass().getDeclaredField("text");
                f.setAccessible(true);
                s = (CharSequence) f.get(shadow);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // then only the toast's view tells
            }
            if (s == null && t.getView() != null) {
                List<String> texts = new ArrayList<>();
                collectTexts(t.getView(), texts);
                s = String.join(" ", texts);
            }
            out.add(String.valueOf(s));
        }
        return out;
    }

    /**
     * Draws the activity's window, and any dialog showing over it (dimmed behind, centred), into a
     * PNG of the display's size.
     */
    public static void screenshot(Activity activity, File png) throws IOException {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        activity.getWindow().getDecorView().draw(canvas);
        for (Dialog d : showingDialogs()) {
            View decor = d.getWindow().getDecorView();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            }
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            int save = canvas.save();
            canvas.translate((dm.widthPixels - decor.getWidth()) / 2f, (dm.heightPixels - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
