/*
 * Runs the app once from system properties and prints a plain-text report. start() starts the
 * local server and has AppStart point the app's server URLs at it and grant permissions.
 * intentFromProperties builds the intent, and AppStart.launch follows the activities. The title,
 * texts, dialogs and toasts of the final screen are then read and the screen is drawn to a PNG.
 * The report is always printed before a crash is rethrown, and the server is stopped on every
 * exit.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (surefire's default includes leave it out of
 * {@code mvn test}):
 * <pre>mvn -B -q test -Dtest=StartApp [-Dstart.activity=ImportTrackActivity] [-Dstart.data=file:///tmp/x.gpx]
 *     [-Dstart.action=...] [-Dstart.type=application/gpx+xml] [-Dstart.extras=key=value,key:int=3,...]
 *     [-Dstart.png=target/start/screen.png] [-Dstart.wait=5000]</pre>
 * Starts the local server, points the app at it, grants the manifest's permissions, launches the
 * launcher activity (or the intent given) in Robolectric with the manifest's Application, follows
 * the activities it starts, then prints the screen it ends on (title, visible texts, [buttons],
 * dialogs, toasts) and writes its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = ShadowXmlParse.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The finally block at the end stops this server, even when launching, reading the screen
        // or writing the screenshot throws.
        LocalServer server = LocalServer.start(0);
        try {
            AppStart.pointServersAt(server);
            List<String> granted = AppStart.grantManifestPermissions();
            Intent intent = intentFromProperties();

            StringBuilder out = new StringBuilder();
            out.append("== Start: ").append(describe(intent)).append('\n');
            out.append("Local server: ").append(server.baseUrl()).append(" (data ").append(server.dataDir()).append(")\n");
            out.append("Permissions granted: ").append(shortNames(granted)).append('\n');

            // start.wait (5000 ms if unset) bounds each settle AppStart runs while following
            // activities, so results posted back from background work can still reach the screen
            // that is reported.
            AppStart.Screen screen = AppStart.launch(intent, Long.getLong("start.wait", 5000L));
            Activity a = screen.activity;
            out.append("Activities: ").append(String.join(" -> ", shortNames(screen.path))).append('\n');
            for (Intent foreign : screen.foreignIntents) {
                out.append("Started outside the app: ").append(describe(foreign)).append('\n');
            }
            // The activity stays null when no intent resolved to an activity of this app, for
            // example when only a foreign intent was started. The report then ends here.
            if (a == null) {
                out.append("No activity was started.\n");
                System.out.print(out);
                return;
            }
            // On a crash the activity that threw is still the screen, so its partial state is
            // printed and drawn before the AssertionError further down.
            if (screen.crash != null) {
                out.append("CRASHED in ").append(a.getClass().getName()).append(": ").append(screen.crash).append('\n');
            }
            out.append("== Screen: ").append(a.getClass().getName())
                    .append(a.isFinishing() ? " (finished)" : "").append('\n');
            out.append("Title: ").append(screen.title()).append('\n');
            out.append("Texts ([...] = button):\n");
            for (String t : screen.texts()) {
                out.append("  ").append(t).append('\n');
            }
            List<Dialog> dialogs = AppStart.showingDialogs();
            // With no dialog the header reads "none"; otherwise the header line is left empty and
            // each dialog's class and texts follow.
            out.append("Dialogs showing: ").append(dialogs.isEmpty() ? "none" : "").append('\n');
            for (Dialog d : dialogs) {
                out.append("  ").append(d.getClass().getName()).append(":\n");
                List<String> texts = new ArrayList<>();
                AppStart.collectTexts(d.getWindow().getDecorView(), texts);
                for (String t : texts) {
                    out.append("    ").append(t).append('\n');
                }
            }
            List<String> toasts = AppStart.toasts();
            out.append("Toasts shown: ").append(toasts.isEmpty() ? "none" : String.join(" | ", toasts)).append('\n');

            File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
            // Only a RuntimeException from drawing becomes a report line. An IOException from
            // creating the directory or writing the file leaves start() before the report is
            // printed.
            try {
                AppStart.screenshot(a, png);
                View decor = a.getWindow().getDecorView();
                out.append("Screenshot: ").append(png).append(" (").append(decor.getWidth()).append('x')
                        .append(decor.getHeight()).append(")\n");
            } catch (RuntimeException e) {
                out.append("Screenshot failed: ").append(e).append('\n');
            }
            System.out.print(out);
            // Thrown after printing so the run fails with the app's throwable as its cause.
            if (screen.crash != null) {
                throw new AssertionError("the app crashed in " + a.getClass().getName(), screen.crash);
            }
        } finally {
            server.stop();
        }
    }

    /** The intent the properties describe; the launcher intent when none is given. */
    static Intent intentFromProperties() {
        String activity = prop("start.activity");
        String action = prop("start.action");
        String data = prop("start.data");
        String type = prop("start.type");
        String extras = prop("start.extras");
        Intent intent;
        // Any of activity, action, data or type switches to a built intent. Extras alone keep the
        // launcher intent and are added to it below.
        if (activity == null && action == null && data == null && type == null) {
            intent = AppStart.launcherIntent();
        } else {
            // start.action wins when given. Otherwise data alone implies VIEW and no data implies
            // MAIN; for example, only -Dstart.data=/tmp/x.gpx gives ACTION_VIEW.
            intent = new Intent(action != null ? action : data != null ? Intent.ACTION_VIEW : Intent.ACTION_MAIN);
            if (data != null && !data.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                data = Uri.fromFile(new File(data).getAbsoluteFile()).toString();
            }
            // setData and setType each clear the other field, so when both are given they must be
            // set together through setDataAndType.
            if (data != null && type != null) {
                intent.setDataAndType(Uri.parse(data), type);
            } else if (data != null) {
                intent.setData(Uri.parse(data));
            } else if (type != null) {
                intent.setType(type);
            }
            // A VIEW intent gets CATEGORY_DEFAULT, matching how an implicit startActivity is
            // resolved against intent filters that declare it.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
            if (activity != null) {
                String pkg = AppStart.app().getPackageName();
                // ".ImportTrackActivity" and "ImportTrackActivity" both become the package name
                // plus ".ImportTrackActivity". A name with a dot anywhere else is used as a full
                // class name, still under the app's package.
                String cls = activity.startsWith(".") ? pkg + activity : activity.contains(".") ? activity : pkg + "." + activity;
                intent.setClassName(pkg, cls);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            Bundle b = new Bundle();
            // Items are separated by commas, so a value cannot contain one, and an empty item such
            // as one after a trailing comma is skipped. Each item splits at its first '=', so the
            // value itself may contain '='.
            for (String kv : extras.split(",")) {
                if (kv.trim().isEmpty()) {
                    continue;
                }
                int eq = kv.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException("start.extras: expected key=value, got " + kv);
                }
                String key = kv.substring(0, eq).trim();
                String value = kv.substring(eq + 1);
                String kind = "string";
                // The type is whatever follows the last colon of the key, so "count:int=3" stores
                // int 3 under "count". Because colon must be above 0, a key starting with ':'
                // stays a string key. Numbers are trimmed, but string values keep their spaces.
                int colon = key.lastIndexOf(':');
                if (colon > 0) {
                    kind = key.substring(colon + 1);
                    key = key.substring(0, colon);
                }
                switch (kind) {
                    case "int": b.putInt(key, Integer.parseInt(value.trim())); break;
                    case "long": b.putLong(key, Long.parseLong(value.trim())); break;
                    case "boolean": b.putBoolean(key, Boolean.parseBoolean(value.trim())); break;
                    case "double": b.putDouble(key, Double.parseDouble(value.trim())); break;
                    case "string": b.putString(key, value); break;
                    default: throw new IllegalArgumentException("start.extras: unknown type " + kind + " (string, int, long, boolean, double)");
                }
            }
            // putExtras merges these entries into any extras the intent already holds.
            intent.putExtras(b);
        }
        return intent;
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder();
        b.append(i.getAction() == null ? "(no action)" : i.getAction());
        if (i.getCategories() != null) {
            b.append(' ').append(i.getCategories());
        }
        if (i.getComponent() != null) {
            b.append(" -> ").append(i.getComponent().getClassName());
        }
        if (i.getData() != null) {
            b.append(", data ").append(i.getData());
        }
        if (i.getType() != null) {
            b.append(", type ").append(i.getType());
        }
        if (i.getExtras() != null && !i.getExtras().isEmpty()) {
            b.append(", extras {");
            String sep = "";
            for (String k : i.getExtras().keySet()) {
                b.append(sep).append(k).append('=').append(i.getExtras().get(k));
                sep = ", ";
            }
            b.append('}');
        }
        return b.toString();
    }

    private static String prop(String name) {
        String v = System.getProperty(name);
        // A blank property counts as absent, so -Dstart.data= behaves as if it were unset, and
        // values are trimmed.
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static List<String> shortNames(List<String> names) {
        List<String> out = new ArrayList<>();
        for (String n : names) {
            // Keeps the text after the last dot, so "android.permission.CAMERA" becomes "CAMERA".
            // A name without a dot gives index -1 and stays whole.
            out.add(n.substring(n.lastIndexOf('.') + 1));
        }
        return out;
    }
}
