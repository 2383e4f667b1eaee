package de.dalrodex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.robolectric.android.controller.ActivityController;
import start.AppStart;

/** What the purchase, settings and rating tests share: the server and the dialogs' views. */
final class Screens {
    private static LocalServer server;
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    private Screens() {
    }

    /**
     * One local server for the JVM: RestClientObject reads the server URLs once per process, and
     * Robolectric keeps that object from one test to the next.
     */
    static synchronized LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
        }
        return server;
    }

    /**
     * The dashboard, reached from the launcher with the servers pointed at the local one; the
     * screens shown before are closed first, as leaving the app closes them.
     */
    static AppStart.Screen dashboard() throws Exception {
        closeAll();
        AppStart.pointServersAt(server());
        AppStart.grantManifestPermissions();
        return launch(AppStart.launcherIntent(), 3000);
    }

    static AppStart.Screen launch(Intent intent, long settleMillis) {
        return kept(AppStart.launch(intent, settleMillis));
    }

    static AppStart.Screen follow(AppStart.Screen from, long settleMillis) {
        return kept(AppStart.follow(from, settleMillis));
    }

    private static AppStart.Screen kept(AppStart.Screen s) {
        if (s.controller != null && !shown.contains(s.controller)) {
            shown.add(s.controller);
        }
        return s;
    }

    /**
     * Closes the screens shown, so that no screen left open keeps loading into the database (it
     * and the screens outlive a test in Robolectric).
     */
    static void closeAll() {
        for (ActivityController<? extends Activity> c : shown) {
            if (!c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already paused or stopped: destroy is what matters
                    c.destroy();
                }
            }
        }
        shown.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last that is still showing, or null. */
    static Dialog topDialog() {
        List<Dialog> showing = AppStart.showingDialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /** The texts of the dialog on top ("[label]" for buttons), empty without one. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = topDialog();
        if (d != null) {
            AppStart.collectTexts(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Clicks the view showing the text in the dialog on top. */
    static void clickInDialog(String text) {
        Dialog d = topDialog();
        View v = d == null ? null : AppStart.find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no dialog shows \"" + text + "\": " + dialogTexts());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the edit field of the dialog on top, else of the activity. */
    static void type(Activity activity, String text) {
        AppStart.layout(activity);
        Dialog d = topDialog();
        EditText e = d == null ? null : AppStart.first(d.getWindow().getDecorView(), EditText.class);
        if (e == null) {
            e = AppStart.first(activity.getWindow().getDecorView(), EditText.class);
        }
        e.setText(text);
    }
}
