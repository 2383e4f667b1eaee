/*
 * Drives the tours of the Oberstdorf guide with the helpers of ScreensTestBase. It covers the four
 * sort tabs, the distance shown from a simulated device location, the search filter, the map
 * markers coloured by difficulty, and the tour detail of a locked tour and of a free tour. page
 * finds each tab's list fragment by the tag a FragmentPagerAdapter gives its pages. drawn renders
 * drawables into small bitmaps so that marker icons can be compared pixel by pixel; native
 * graphics mode makes that drawing produce real pixels. The detail test checks that marks made on
 * a tour survive an activity recreate and then appear in every tab.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.google.android.material.tabs.TabLayout;
import de.dalrodex.library.fragments.GuideDetailFragment;
import de.dalrodex.library.fragments.TourDetailFragment;
import de.dalrodex.library.fragments.TourMapFragment;
import de.dalrodex.library.fragments.ToursMapFragment;
import de.dalrodex.library.livedata.AppLiveData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import start.AppStart;

/** The tours of a guide (tabs, search, map) and the tour detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToursScreensTest extends ScreensTestBase {

    /** Dashboard, guides, the Oberstdorf guide, its tours. */
    void openTours() {
        fromDashboard("Verfügbare Guides");
        click("Wandern rund um Oberstdorf");
        click("3 Touren");
    }

    /**
     * The pages are child fragments of the shown fragment, tagged "android:switcher:<pager
     * id>:<position>"; tab 0 is the first page.
     */
    Fragment page(int tab) {
        return shown(screen.activity).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    /**
     * Returns the tour titles in the order the rows appear, so the sort of each tab can be
     * compared as a list.
     */
    static List<String> titles(Fragment list) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(list)) {
            out.add(((TextView) row.findViewById(R.id.text_title)).getText().toString());
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A fix from the device's location provider, to the manager the app's location live data listens to. */
    static void userAt(double lat, double lon) {
        // The context comes from the location live data itself, so the shadow LocationManager that
        // receives the location is the one that live data registered with.
        Context c = AppLiveData.INSTANCE.getLocationLiveData().getContext();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Provider, accuracy, wall time and elapsed realtime are all set, which makes the Location
        // complete in Android's sense.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        AppStart.settle(1000);
    }

    /**
     * Builds the expected subtitle with the same distance formula: metres from
     * Location.distanceBetween, divided by 1000 and shown to one decimal. For identical points, as
     * for the Söllereck start, it gives "Entfernung 0.0 km".
     */
    static String distanceText(double lat, double lon, double toLat, double toLon) {
        float[] d = new float[1];
        Location.distanceBetween(lat, lon, toLat, toLon, d);
        return "Entfernung" + String.format(" %.1f km", d[0] / 1000);
    }

    static Bitmap drawn(Drawable d) {
        // A fixed 48×48 ARGB canvas gives every icon the same size, so Bitmap.sameAs compares
        // pixels only.
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // Bounds must be set first; a drawable with empty bounds draws nothing.
        d.setBounds(0, 0, 48, 48);
        d.draw(new Canvas(b));
        return b;
    }

    Bitmap icon(int res) {
        return drawn(VectorDrawableCompat.create(screen.activity.getResources(), res, screen.activity.getTheme()));
    }

    @Test
    public void toursPagerSortsInFourTabsSearchesAndMapsTheStartsByDifficulty() {
        openTours();
        TabLayout tabs = shown(screen.activity).getView().findViewById(R.id.tabs);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Entfernung", "Dauer", "Schwierigkeit", "A–Z"), tabTitles);

        // the user stands at the start of the Söllereck tour
        userAt(47.3985, 10.262);
        // Tab 0 sorts by distance, so Söllereck comes first because its start lies at the user's
        // location; tab 3 is plain alphabetical order (C, G, H).
        assertEquals(Arrays.asList("Höhenweg am Söllereck", "Christlessee und Trettachtal", "Gipfeltour aufs Nebelhorn"), titles(page(0)));
        assertEquals(Arrays.asList("Christlessee und Trettachtal", "Höhenweg am Söllereck", "Gipfeltour aufs Nebelhorn"), titles(page(1)));
        assertEquals(Arrays.asList("Christlessee und Trettachtal", "Höhenweg am Söllereck", "Gipfeltour aufs Nebelhorn"), titles(page(2)));
        assertEquals(Arrays.asList("Christlessee und Trettachtal", "Gipfeltour aufs Nebelhorn", "Höhenweg am Söllereck"), titles(page(3)));
        // each row its own tour's distance, ascent and descent, in every tab
        for (int tab = 0; tab < 4; tab++) {
            View nebelhorn = rowOf(page(tab), "Gipfeltour aufs Nebelhorn");
            assertEquals(distanceText(47.3985, 10.262, 47.4085, 10.283), text(nebelhorn, R.id.text_subtitle));
            assertEquals("1400 m", text(nebelhorn, R.id.txt_elevation_up));
            assertEquals("0 m", text(nebelhorn, R.id.txt_elevation_down));
            assertEquals(distanceText(47.3985, 10.262, 47.3985, 10.262), text(rowOf(page(tab), "Höhenweg am Söllereck"), R.id.text_subtitle));
        }
        View christlessee = rowOf(page(0), "Christlessee und Trettachtal");
        assertEquals(View.VISIBLE, christlessee.findViewById(R.id.previewTextView).getVisibility());
        assertEquals(View.GONE, rowOf(page(0), "Höhenweg am Söllereck").findViewById(R.id.previewTextView).getVisibility());

        // The lower-case query matches "Nebelhorn", so the filter ignores case, and it narrows all
        // four tabs at once.
        menu(screen.activity, "Search", "nebel");
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(Arrays.asList("Gipfeltour aufs Nebelhorn"), titles(page(tab)));
        }
        // Clearing the query restores the full list before the map is opened, so all three tours
        // get markers.
        menu(screen.activity, "Search", "");

        menu(screen.activity, "Karte", null);
        Fragment map = shown(screen.activity);
        assertTrue(map instanceof ToursMapFragment);
        List<Marker> markers = markers(map);
        assertEquals(3, markers.size());
        Bitmap blue = icon(R.drawable.ic_map_marker_walk_blue);
        Bitmap red = icon(R.drawable.ic_map_marker_walk_red);
        Bitmap black = icon(R.drawable.ic_map_marker_walk_black);
        // The three icons must differ from each other first; otherwise the per-marker check below
        // could pass with the wrong colour.
        assertFalse(blue.sameAs(red) || red.sameAs(black) || blue.sameAs(black));
        for (Marker m : markers) {
            // Christlessee has the blue icon, Höhenweg the red one, and any other tour (here
            // Nebelhorn) the black one.
            Bitmap expected = m.getTitle().startsWith("Christlessee") ? blue : m.getTitle().startsWith("Höhenweg") ? red : black;
            assertTrue(m.getTitle(), drawn(m.getIcon()).sameAs(expected));
        }
        assertEquals("Höhenweg am Söllereck", markers.get(1).getTitle());
        // The Söllereck marker stands at the tour's start point, the same coordinates that userAt
        // gave the user.
        assertEquals(47.3985, markers.get(1).getPosition().getLatitude(), 1e-9);
        assertEquals(10.262, markers.get(1).getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void tourDetailShowsStatsMarksNavigatesAndOpensTheMapOrTheGuide() {
        openTours();
        // a locked tour: stats, difficulty, symbols, rich content; its map leads to the guide
        click("Gipfeltour aufs Nebelhorn");
        assertTrue(shown(screen.activity) instanceof TourDetailFragment);
        assertEquals("Tour", screen.title());
        List<String> texts = rows(shown(screen.activity));
        assertEquals("Gipfeltour aufs Nebelhorn", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("\uF043", "Charakter",
                "Lange Bergtour mit über 1400 Höhenmetern. Trittsicherheit und gute Kondition erforderlich.")));
        List<View> rowsNebelhorn = rowViews(shown(screen.activity));
        View stats = null;
        // The stats row is the one that has an upward-elevation view; if several rows had one, the
        // last would be kept.
        for (View v : rowsNebelhorn) {
            if (v.findViewById(R.id.txtElevationUp) != null) {
                stats = v;
            }
        }
        assertEquals("7.8 km", text(stats, R.id.txtDistance));
        assertEquals("5:40", text(stats, R.id.txtTime));
        assertEquals("1400 m", text(stats, R.id.txtElevationUp));
        assertEquals("0 m", text(stats, R.id.txtElevationDown));
        // The difficulty dot uses the same black as the Nebelhorn map marker.
        assertEquals(ContextCompat.getColor(screen.activity, R.color.dotBlack),
                ((GradientDrawable) stats.findViewById(R.id.view_dot).getBackground()).getColor().getDefaultColor());
        // On a locked tour the map button leaves the detail in place and opens a dialog that
        // points to the guide.
        click("Karte");
        assertTrue(shown(screen.activity) instanceof TourDetailFragment);
        assertEquals(1, AppStart.showingDialogs().size());
        List<String> dialog = texts(AppStart.showingDialogs().get(0).getWindow().getDecorView(), new ArrayList<>());
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("Diese Tour ist Teil eines Guides. Kaufen Sie den Guide, um alle Touren zu öffnen.", "Zum Guide")));
        // android.R.id.button1 is the dialog's positive button.
        AppStart.showingDialogs().get(0).findViewById(android.R.id.button1).performClick();
        AppStart.settle(3000);
        assertTrue(shown(screen.activity) instanceof GuideDetailFragment);
        // The first back press leaves the guide detail and the second leaves the tour detail, so
        // the next click finds the tour list.
        screen.activity.onBackPressed();
        AppStart.settle(1000);
        screen.activity.onBackPressed();
        AppStart.settle(2000);

        // a free tour: mark done and favourite, navigate, its map
        click("Christlessee und Trettachtal");
        menu(screen.activity, "Als gegangen markieren", null);
        menu(screen.activity, "Zu Favoriten hinzufügen", null);
        assertEquals(Arrays.asList("Als gegangen markiert", "Zu den Favoriten hinzugefügt"), AppStart.toasts());
        click("Navigieren");
        // foreignIntents holds the intents meant for other apps. Navigating hands over one view
        // intent whose destination has six-decimal coordinates followed by the tour name in
        // parentheses.
        assertEquals(1, screen.foreignIntents.size());
        Intent maps = screen.foreignIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=47.408500,10.279300 (Christlessee und Trettachtal)", maps.getDataString());
        click("Karte");
        assertTrue(shown(screen.activity) instanceof TourMapFragment);
        screen.activity.onBackPressed();
        AppStart.settle(2000);

        // after a restart the tour is still done and a favourite
        screen.controller.recreate();
        AppStart.settle(3000);
        screen.activity = screen.controller.get();
        assertTrue(shown(screen.activity) instanceof TourDetailFragment);
        menu(screen.activity, "Zu Favoriten hinzufügen", null);
        // The toggle now removes the favourite, which proves the favourite survived the recreate;
        // it is the third toast after the two from marking.
        assertEquals("Aus den Favoriten entfernt", AppStart.toasts().get(2));
        screen.activity.onBackPressed();
        AppStart.settle(2000);
        for (int tab = 0; tab < 4; tab++) {
            // The done mark shows for Christlessee and stays hidden for Söllereck in each of the
            // four sorted lists.
            assertEquals(View.VISIBLE, rowOf(page(tab), "Christlessee und Trettachtal").findViewById(R.id.markedImageView).getVisibility());
            assertEquals(View.GONE, rowOf(page(tab), "Höhenweg am Söllereck").findViewById(R.id.markedImageView).getVisibility());
        }
    }
}
