/*
 * Drives the tour map from a launcher start: it checks the route overlays, the graph's POI steps,
 * the tacho view, the POI detail with its photo pager, and the share and map download of an
 * imported GPX tour. All requests go to the server from DownloadsTest.sharedServer, and the GPX
 * reading runs through the ShadowXmlParse shadow. Each action is followed by AppStart.follow, and
 * the test keeps the Screen it returns, because a click can bring a new activity to the front.
 * tearDown destroys only an activity that is still alive.
 */
package de.dalrodex.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import de.dalrodex.library.MyTourenActivity;
import de.dalrodex.library.R;
import de.dalrodex.library.utils.FileStorageUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import start.AppStart;
import start.ShadowXmlParse;

/** The tour map, its POI detail and photo pager, and the GPX share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = ShadowXmlParse.class)
public class TourMapScreenTest {
    private AppStart.Screen screen;

    @Before
    public void setUp() throws Exception {
        AppStart.pointServersAt(de.dalrodex.library.utils.DownloadsTest.sharedServer());
        AppStart.grantManifestPermissions();
    }

    @After
    public void tearDown() {
        if (screen != null && screen.controller != null && !screen.activity.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    /**
     * Text clicks may start screens that load data, so they get a longer follow than plain view
     * clicks.
     */
    private void click(String text) {
        AppStart.click(screen.activity, text);
        screen = AppStart.follow(screen, 3000);
    }

    private void clickView(int id) {
        screen.activity.findViewById(id).performClick();
        screen = AppStart.follow(screen, 500);
    }

    /** Dashboard → guides → Oberstdorf → tours → the free tour 31 → its map. */
    private TourMapFragment openTourMap() {
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        click("Verfügbare Guides");
        click("Wandern rund um Oberstdorf");
        click("3 Touren");
        click("Christlessee und Trettachtal");
        click("Karte");
        return (TourMapFragment) current();
    }

    /** Lets the screen settle until it shows the text (data comes from the server). */
    private void until(String text) {
        // At most 20 rounds of following, so if the text never appears the test goes on to fail on
        // its assertions instead of waiting forever.
        for (int i = 0; i < 20 && !screen.texts().contains(text); i++) {
            screen = AppStart.follow(screen, 500);
        }
    }

    private Object current() {
        // The shown fragment is the one in R.id.container of the current activity.
        return ((FragmentActivity) screen.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tourMapShowsRouteArrowsMarkersAltitudeStepsAndTacho() {
        TourMapFragment map = openTourMap();
        assertEquals("Christlessee und Trettachtal", screen.title());
        assertTrue(screen.texts().contains("7 km 2:05 h"));

        List<String> markers = new ArrayList<>();
        int routePoints = 0;
        int arrows = 0;
        // Overlays are sorted by type. Markers give their titles in overlay order, the longest
        // polyline counts as the route, and the arrow overlays add up their items.
        for (Overlay o : map.map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add(((Marker) o).getTitle());
            } else if (o instanceof Polyline) {
                routePoints = Math.max(routePoints, ((Polyline) o).getActualPoints().size());
            } else if (o instanceof ItemizedIconOverlay) {
                arrows += ((ItemizedIconOverlay<?>) o).size();
            }
        }
        assertEquals(69, routePoints);
        assertEquals(1, arrows);
        // the first POI lies on the start point and takes the start marker's place; "Ziel" is the end
        assertEquals(List.of("Ziel", "Oberstdorf, Marktplatz", "Christlessee", "Gasthof Gruben"), markers);

        // Each press of the right graph button moves to the next POI and shows its distance along
        // the route.
        String[][] steps = {{"Oberstdorf, Marktplatz", "Nach 0 km"}, {"Christlessee", "Nach 2.6 km"},
                {"Gasthof Gruben", "Nach 3.6 km"}};
        for (String[] step : steps) {
            clickView(R.id.graphRightImageButton);
            assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of(step)));
        }
        // A fourth press moves past the last POI and brings back the route summary; the left
        // button then returns to the last POI.
        clickView(R.id.graphRightImageButton);
        assertTrue(screen.texts().contains("7 km 2:05 h"));
        clickView(R.id.graphLeftImageButton);
        assertTrue(screen.texts().contains("Gasthof Gruben"));

        // The tacho view takes the graph's place, so the POI text disappears until the graph
        // button is pressed again.
        clickView(R.id.tachometerImageButton);
        List<String> tacho = screen.texts();
        assertTrue(tacho.toString(), tacho.containsAll(List.of("Zurückgelegt", "Gesamt", "7.0", "Verbleibend")));
        assertTrue(!tacho.contains("Gasthof Gruben"));
        clickView(R.id.graphImageButton);
        assertTrue(screen.texts().contains("Gasthof Gruben"));
    }

    @Test
    public void poiMarkerOpensPoiDetailAndItsPhotoPager() throws Exception {
        TourMapFragment map = openTourMap();
        // The extra follow gives the map time to receive its POI markers from the server before
        // they are searched.
        screen = AppStart.follow(screen, 3000);
        // There is no touch on the map, so the marker's private click listener is read by
        // reflection and called directly, as a tap would call it.
        Field listener = Marker.class.getDeclaredField("mOnMarkerClickListener");
        listener.setAccessible(true);
        for (Overlay o : map.map.getOverlays()) {
            if (o instanceof Marker && "Christlessee".equals(((Marker) o).getTitle())) {
                ((Marker.OnMarkerClickListener) listener.get(o)).onMarkerClick((Marker) o, map.map);
            }
        }
        screen = AppStart.follow(screen, 3000);
        until("Der kleine See ist auch im Winter eisfrei und leuchtet türkisgrün.");
        assertTrue(current() instanceof PoiDetailFragment);
        assertEquals("Sehenswürdigkeit", screen.title());
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("Christlessee",
                "Der kleine See ist auch im Winter eisfrei und leuchtet türkisgrün.")));

        // The first row of the POI detail list is its photo.
        View image = ((ViewGroup) screen.activity.findViewById(R.id.fragment_dynamic_base_listview)).getChildAt(0);
        image.performClick();
        // Two follows let both the fragment change and the shared-element transition finish before
        // the pager is checked.
        screen = AppStart.follow(screen, 3000);
        screen = AppStart.follow(screen, 3000);
        assertTrue(current() instanceof PhotoPagerFragment);
        assertEquals("1/1", screen.title());
        assertEquals("Christlessee", ((TextView) screen.activity.findViewById(R.id.txtCaption)).getText().toString());
        // the shared element is named as the pager names its photo, so the transition finds it
        assertEquals(image.getTransitionName(), screen.activity.findViewById(R.id.photo_1).getTransitionName());
        assertTrue(((android.widget.ImageView) screen.activity.findViewById(R.id.photo_1)).getDrawable() != null);
    }

    @Test
    public void importedTourSharesItsGpxByEmailAndDownloadsItsMaps() throws Exception {
        // The track has 60 points, each 0.0005 further in latitude, 0.0003 in longitude, 1 m
        // higher and one minute later than the one before. For example, point 59 lies at 47.4295,
        // 10.2977 with an elevation of 859. Locale.ROOT keeps the decimal point a dot whatever the
        // default locale is.
        File gpx = new File(AppStart.app().getCacheDir(), "runde.gpx");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " version=\"1.1\" creator=\"t\"><wpt lat=\"47.41\" lon=\"10.28\"><name>Hut</name></wpt><trk><name>Runde</name><trkseg>");
        for (int i = 0; i < 60; i++) {
            b.append(String.format(java.util.Locale.ROOT, "<trkpt lat=\"%.4f\" lon=\"%.4f\"><ele>%d</ele>"
                    + "<time>2019-06-01T10:%02d:00Z</time></trkpt>", 47.40 + i * 0.0005, 10.28 + i * 0.0003, 800 + i, i));
        }
        Files.write(gpx.toPath(), b.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8));
        // The file is opened as another app would open it, through a view intent with the GPX MIME
        // type; the loop then follows until MyTourenActivity is in front.
        screen = AppStart.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml"), 5000);
        for (int i = 0; i < 20 && !(screen.activity instanceof MyTourenActivity); i++) {
            screen = AppStart.follow(screen, 1000);
        }
        TourMapFragment map = (TourMapFragment) current();
        assertEquals("Runde", screen.title());

        // as on a device, the app's external folders lie under the external storage root (the
        // FileProvider's external-path); Robolectric keeps them apart
        File appExternal = AppStart.app().getExternalFilesDir(null);
        // On a device, getExternalFilesDir sits three folders below the external storage root
        // (Android/data/<package>/files), so three parent steps lead back to that root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                appExternal.getParentFile().getParentFile().getParentFile().toPath());
        ShadowActivity activity = shadowOf(screen.activity);
        activity.clickMenuItem(map.getShareMenuItem().getItemId());
        AlertDialog dialog = (AlertDialog) AppStart.showingDialogs().get(0);
        assertEquals("GPX per E-Mail senden", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the share work queued by the dialog's click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        // Other activities may be started before the chooser, so they are skipped until the
        // ACTION_CHOOSER intent is found.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.intent.getAction())) {
            chooser = activity.getNextStartedActivityForResult();
        }
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/gpx+xml", send.getType());
        assertEquals("Runde", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the package name, which is the FileProvider's authority.
        assertEquals(AppStart.app().getPackageName(), stream.getAuthority());
        // Dropping the "/external/" prefix of the URI path gives the file's path relative to the
        // external storage root.
        File shared = new File(android.os.Environment.getExternalStorageDirectory(), stream.getPath().replaceFirst("^/external/", ""));
        String written = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<trkpt") && written.contains("<wpt") && written.contains("Hut"));
        // back from the chooser, the shared file is deleted
        activity.receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(!shared.exists());

        // the map only: the tile zip of the track's zoom-11 tile
        activity.clickMenuItem(map.getDownloadMapsMenuItem().getItemId());
        screen = AppStart.follow(screen, 5000);
        assertTrue(AppStart.toasts().toString(), AppStart.toasts().contains(AppStart.app().getString(R.string.succesfully_download_maps)));
        // The downloaded tile zip is stored under osmdroid's base path and must not be empty.
        assertTrue(new File(FileStorageUtils.INSTANCE.getOsmdroidBasePath(), "kmt111600010820000716.zip").length() > 0);
    }
}
