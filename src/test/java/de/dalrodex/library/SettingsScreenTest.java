/*
 * Tests the settings screen: its version line, the GPX import through the system picker into the
 * import screen, and the three answers to deleting stored data. Database reads run on their own
 * thread through db, and waitFor advances the app in 200 ms steps until background work such as
 * the import or deletion has finished. ShadowXmlParse is installed for every test here through the
 * class's Config.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import de.dalrodex.library.model.Tour;
import de.dalrodex.library.utils.ConfigUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import start.AppStart;
import start.ShadowXmlParse;

/** The settings screen: version, delete stored data, import GPX. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = ShadowXmlParse.class)
public class SettingsScreenTest {
    /**
     * A single track named Gratweg with three points 0.001° of latitude apart, climbing from 1000
     * m to 1050 m and down to 1020 m over 25.5 minutes.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"test\">\n"
            + " <trk><name>Gratweg</name><trkseg>\n"
            + "  <trkpt lat=\"47.500000\" lon=\"11.000000\"><ele>1000.0</ele><time>2020-06-01T08:00:00Z</time></trkpt>\n"
            + "  <trkpt lat=\"47.501000\" lon=\"11.000000\"><ele>1050.0</ele><time>2020-06-01T08:10:00Z</time></trkpt>\n"
            + "  <trkpt lat=\"47.502000\" lon=\"11.000000\"><ele>1020.0</ele><time>2020-06-01T08:25:30Z</time></trkpt>\n"
            + " </trkseg></trk>\n"
            + "</gpx>\n";

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** Runs a query off the main thread, as the app does. */
    private static <T> T db(Callable<T> query) throws Exception {
        // A new single thread for each query keeps it off the main thread.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(query).get();
        } finally {
            // Shutdown lets the thread end once the query is done, so no thread piles up across
            // calls.
            ex.shutdown();
        }
    }

    /** Lets the app run until the condition holds (work on its background threads), at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 50 passes of 200 ms, i.e. 10 s of app time; the condition is checked before each
        // pass.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            AppStart.settle(200);
        }
        // Fails with a plain assertion if the condition never held.
        assertTrue(condition.call());
    }

    private static int customTours() throws Exception {
        return db(() -> Application.DB.tourDao().loadCustomList().size());
    }

    private static AppStart.Screen settings() throws Exception {
        AppStart.Screen s = Screens.dashboard();
        AppStart.click(s.activity, "Einstellungen");
        return Screens.follow(s, 2000);
    }

    /** Settings → import GPX → the picker → the picked file handed to the import, which runs. */
    private static Intent importGpx(File gpx) throws Exception {
        AppStart.Screen s = settings();
        AppStart.click(s.activity, "GPX-Datei importieren");
        // The button asks for a result; the same intent is also queued as a started activity, and
        // it is taken off that queue so the next read yields what follows the result.
        ShadowActivity.IntentForResult picker = shadowOf(s.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(picker.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Answers the picker as if the user had picked this file.
        shadowOf(s.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        // Settings hand the picked Uri on to a second activity, which is started here so the
        // import runs.
        Intent handedOn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Screens.launch(handedOn, 1000);
        // Importing writes at least one own tour; only then is the intent returned.
        waitFor(() -> customTours() > 0);
        return handedOn;
    }

    private static File gpxFile() throws Exception {
        // Written anew each call in the app's cache directory, which the file Uri points to.
        File gpx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gratweg.gpx");
        try (FileOutputStream out = new FileOutputStream(gpx)) {
            out.write(GPX.getBytes(StandardCharsets.UTF_8));
        }
        return gpx;
    }

    @Test
    public void settingsShowTheVersionAndImportAPickedGpxFile() throws Exception {
        AppStart.Screen s = settings();
        // Version name followed by version code in brackets.
        assertTrue(s.texts().toString(), s.texts().contains("Wanderführer 1.0 (125)"));

        File gpx = gpxFile();
        Intent handedOn = importGpx(gpx);
        assertEquals(ImportTrackActivity.class.getName(), handedOn.getComponent().getClassName());
        assertEquals(Uri.fromFile(gpx), handedOn.getData());
    }

    @Test
    public void deletingStoredDataRemovesWhatEachChoiceNames() throws Exception {
        AppStart.Screen s = Screens.dashboard();
        AppStart.click(s.activity, "Verfügbare Guides");
        // Loading the available guides fills the database with two guides for the deletion to
        // remove.
        Screens.follow(s, 4000);
        importGpx(gpxFile());
        List<Integer> own = db(() -> ownTourIds());
        assertFalse(own.isEmpty());
        int points = db(() -> Application.DB.pointDao().loadCustomListByTourIds(own).size());
        assertTrue(points > 0);

        s = settings();
        // A map archive in the osmdroid folder, so deleting the maps can be seen as a file
        // vanishing.
        File maps = new File(RuntimeEnvironment.getApplication().getFilesDir(), "osmdroid");
        File zip = new File(maps, "kmt-11-1088-719.zip");
        // mkdirs and createNewFile both return true only if neither the folder nor the file
        // existed yet.
        assertTrue(maps.mkdirs() && zip.createNewFile());
        Configuration.getInstance().setOsmdroidBasePath(maps);

        AppStart.click(s.activity, "Gespeicherte Daten löschen");
        assertEquals("Sollen auch Ihre eigenen Touren und die heruntergeladenen Karten gelöscht werden?", Screens.dialogTexts().get(1));
        // "Zurück" cancels: guides, own tours and the downloaded flag all stay.
        Screens.clickInDialog("Zurück");
        AppStart.settle(500);
        assertEquals(2, db(() -> Application.DB.guideDao().getIds()).size());
        assertEquals(own, db(() -> ownTourIds()));
        assertTrue(ConfigUtils.INSTANCE.getDownloadedAtLeastOnce(""));

        // no: the guides' data goes, the own tours and the maps stay
        AppStart.click(s.activity, "Gespeicherte Daten löschen");
        // "Nein" deletes the guides' data and clears the downloaded flag, but keeps own tours,
        // their points and the map file.
        Screens.clickInDialog("Nein");
        waitFor(() -> AppStart.toasts().contains("Gelöscht"));
        assertEquals(0, db(() -> Application.DB.guideDao().getIds()).size());
        assertFalse(ConfigUtils.INSTANCE.getDownloadedAtLeastOnce(""));
        assertEquals(own, db(() -> ownTourIds()));
        assertEquals(points, (int) db(() -> Application.DB.pointDao().loadCustomListByTourIds(own).size()));
        assertTrue(zip.exists());

        // yes: the own tours and the maps go too
        AppStart.click(s.activity, "Gespeicherte Daten löschen");
        Screens.clickInDialog("Ja");
        // True only once a second "Gelöscht" toast is recorded, since the first index and the last
        // index then differ.
        waitFor(() -> AppStart.toasts().lastIndexOf("Gelöscht") > AppStart.toasts().indexOf("Gelöscht"));
        assertEquals(0, customTours());
        assertEquals(0, (int) db(() -> Application.DB.pointDao().loadCustomListByTourIds(own).size()));
        // "Ja" removes the whole maps folder, not just the archive.
        assertFalse(maps.exists());
    }

    /**
     * Queries the database on the calling thread, so callers wrap it in db.
     */
    private static List<Integer> ownTourIds() {
        List<Integer> ids = new java.util.ArrayList<>();
        for (Tour t : Application.DB.tourDao().loadCustomList()) {
            ids.add(t.getId());
        }
        return ids;
    }
}
