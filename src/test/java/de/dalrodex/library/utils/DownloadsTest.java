/*
 * Drives the app under Robolectric against a LocalServer. It redeems a voucher for a guide,
 * downloads one tour with its map tile zip, then the whole guide and its update, reopens the guide
 * with the server stopped, and finally restarts the server on the same port and deletes the guide.
 * A second test checks how TileHelper turns route points into tile zip URLs on that server. click,
 * dialogClick and back each replace screen with whatever AppStart.follow reports after waiting the
 * given milliseconds, and tearDown destroys the last screen's activity.
 */
package de.dalrodex.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import de.dalrodex.library.R;
import de.dalrodex.library.fragments.TourDetailFragment;
import de.dalrodex.library.model.Point;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/** Downloads of a guide and of a tour, update, offline use and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DownloadsTest {
    /**
     * The tile zip file name both tests expect for the tour start's tile.
     */
    private static final String ZIP = "kmt111600010820000716.zip";
    /**
     * Static so every test shares it; the download test replaces it with a restarted instance.
     */
    private static LocalServer server;
    private AppStart.Screen screen;

    /**
     * One server for these tests, on one port: the app's Retrofit clients (RestClientObject) keep
     * the base URL of their first use for the rest of the JVM.
     */
    public static synchronized LocalServer sharedServer() throws Exception {
        // Started on the first call only; later calls and tests reuse the same instance.
        if (server == null) {
            server = LocalServer.start(0);
        }
        return server;
    }

    @Before
    public void setUp() throws Exception {
        AppStart.pointServersAt(sharedServer());
        AppStart.grantManifestPermissions();
    }

    @After
    public void tearDown() {
        // screen may be null if a test failed before launching, and its activity may already be
        // destroyed by the test itself.
        if (screen != null && screen.controller != null && !screen.activity.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    private void click(String text, long ms) {
        AppStart.click(screen.activity, text);
        screen = AppStart.follow(screen, ms);
    }

    private void dialogClick(String label, long ms) {
        // Looks through every showing dialog and keeps the last view carrying the label; if none
        // matches, button stays null and performClick throws, failing the test.
        View button = null;
        for (Dialog d : AppStart.showingDialogs()) {
            View v = AppStart.find(d.getWindow().getDecorView(), label);
            button = v != null ? v : button;
        }
        button.performClick();
        screen = AppStart.follow(screen, ms);
    }

    private void back() {
        screen.activity.onBackPressed();
        screen = AppStart.follow(screen, 1000);
    }

    private List<String> downloadedTourNames() {
        // Sorted so comparisons do not depend on the order in which the downloaded tours are
        // stored.
        return DownloadedUtils.INSTANCE.getDownloadedTours().stream().map(DownloadedUtils.DowTour::getTourName).sorted()
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void tourAndGuideDownloadUpdateOpenOfflineAndDelete() throws Exception {
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        click("Verfügbare Guides", 3000);
        click("Wandern rund um Oberstdorf", 3000);
        click("Gutschein einlösen", 2000);
        // The voucher field is the first EditText on the guide screen.
        EditText code = AppStart.first(screen.activity.getWindow().getDecorView(), EditText.class);
        code.setText("OBERSTDORF-2019");
        click("Einlösen", 4000);
        dialogClick("Zurück", 1000);

        // a tour and its map only
        click("3 Touren", 3000);
        click("Höhenweg am Söllereck", 3000);
        TourDetailFragment detail = (TourDetailFragment) ((FragmentActivity) screen.activity)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // The download action is a menu item, so it is clicked through the activity shadow by the
        // item id taken from the fragment.
        shadowOf(screen.activity).clickMenuItem(detail.getDownloadMenuItem().getItemId());
        screen = AppStart.follow(screen, 8000);
        assertEquals(List.of("Erfolgreich heruntergeladen"), AppStart.toasts());
        assertEquals(List.of("Höhenweg am Söllereck"), downloadedTourNames());
        assertTrue(DownloadedUtils.INSTANCE.getDownloadedGuides().isEmpty());
        assertTrue(new File(FileStorageUtils.INSTANCE.getOsmdroidBasePath(), ZIP).length() > 0);

        // the whole guide, then its update
        back();
        back();
        click("Guide herunterladen", 15000);
        // Toasts accumulate over the test: one after the tour download and a second after the
        // guide download.
        assertEquals(2, AppStart.toasts().size());
        assertEquals(List.of(3), DownloadedUtils.INSTANCE.getDownloadedGuides().stream()
                .map(DownloadedUtils.DowGuide::getGuideId).collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of("Christlessee und Trettachtal", "Gipfeltour aufs Nebelhorn", "Höhenweg am Söllereck"),
                downloadedTourNames());
        assertTrue(screen.texts().contains("[Guide löschen]"));
        // The dialog this opens offers Aktualisieren; choosing it adds a third toast while the
        // guide count stays 1, so an update does not add a second guide.
        click("Guide löschen", 1000);
        dialogClick("Aktualisieren", 15000);
        assertEquals(3, AppStart.toasts().size());
        assertEquals(1, DownloadedUtils.INSTANCE.getDownloadedGuides().size());

        // with the server stopped, the guide, its tours and a private tour's map open from the device
        screen.controller.pause().stop().destroy();
        server.stop();
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        click("Verfügbare Guides", 3000);
        click("Wandern rund um Oberstdorf", 3000);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("Anna Berger", "[3 Touren]")));
        click("3 Touren", 3000);
        click("Gipfeltour aufs Nebelhorn", 3000);
        assertTrue(screen.texts().contains("[Karte]"));
        click("Karte", 3000);
        assertEquals("Gipfeltour aufs Nebelhorn", screen.title());
        // Distance and duration on the map screen come from the stored tour while the server is
        // down.
        assertTrue(screen.texts().toString(), screen.texts().contains("7.8 km 5:40 h"));

        // Restarted on the old port because the clients still hold the first base URL; the static
        // field now refers to the new instance.
        server = LocalServer.start(server.port());

        // delete: the guide and its tours leave the downloaded lists, the screen closes
        back();
        back();
        back();
        click("Guide löschen", 1000);
        dialogClick("Löschen", 3000);
        assertTrue(DownloadedUtils.INSTANCE.getDownloadedGuides().isEmpty());
        assertTrue(DownloadedUtils.INSTANCE.getDownloadedTours().isEmpty());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void tileZipsArePerZoom11TileNamedColumnThenRow() {
        Point start = new Point(0, 47.4085, 10.2793, 815.0, "", 31);
        Point near = new Point(0, 47.4300, 10.2900, 900.0, "", 31);
        Point east = new Point(0, 47.4085, 10.5000, 900.0, "", 31);
        Map<String, String> zips = TileHelper.INSTANCE.getGeofabrikTileUrlsForTour(Arrays.asList(start, near, east));
        // start and near share tile x=1082, y=716; east lies in column 1083
        assertEquals(2, zips.size());
        // tileZipUrl comes from the shared server, which setUp has already started.
        assertEquals(ZIP, zips.get(server.tileZipUrl() + "?z_start=11&z_end=16&x=1082&y=716"));
        assertEquals("kmt111600010830000716.zip", zips.get(server.tileZipUrl() + "?z_start=11&z_end=16&x=1083&y=716"));
        // A null point list gives an empty map rather than an exception.
        assertTrue(TileHelper.INSTANCE.getGeofabrikTileUrlsForTour(null).isEmpty());
    }
}
