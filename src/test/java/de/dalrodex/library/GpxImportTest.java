/*
 * Imports a GPX file written by the app's own Gpx writer, once through a VIEW intent and once
 * through the My tours import menu. Each test checks the saved tour in the database and the screen
 * the app ends on. track builds the recorded track, gpxFile writes it, and tourNamed reads the
 * custom tours back off the main thread through offMain. Each test starts with a new database, so
 * a tour saved by the other test is not found.
 */
package de.dalrodex.library;

import static de.dalrodex.library.MapAndRecordingTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import de.dalrodex.library.database.RotherDatabase;
import de.dalrodex.library.fragments.TourMapFragment;
import de.dalrodex.library.model.Point;
import de.dalrodex.library.model.Tour;
import de.dalrodex.library.recording.RecordedTrack;
import de.dalrodex.library.recording.gpx.Gpx;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import start.AppStart;
import start.ShadowXmlParse;

/** A GPX file opened from outside the app, or picked in My tours, becomes a tour shown on its map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = ShadowXmlParse.class)
public class GpxImportTest extends ScreensTestBase {

    /**
     * Returning true gives each test an empty database.
     */
    @Override
    boolean newDatabaseEachTest() {
        return true;
    }

    /** A recorded track of three points, 20 minutes, written as GPX by the app. */
    static RecordedTrack track() {
        RecordedTrack track = new RecordedTrack();
        // Start time in milliseconds; points follow at 0, 10 and 20 minutes, and the segment
        // closes at 20 minutes.
        long t0 = 1_700_000_000_000L;
        track.createSegment(t0);
        for (int i = 0; i < 3; i++) {
            Gpx.GpxTrekPoint p = new Gpx.GpxTrekPoint();
            // Each point is 0.001 degrees further north and 10 m higher, so the third is at 47.402
            // and 820 m, which the import test reads back.
            p.setLatitude(47.40 + i * 0.001);
            p.setLongitude(10.28);
            p.setEle(800.0 + i * 10);
            p.setTimestamp(t0 + i * 600_000L);
            track.addGpxPoint(p);
        }
        track.closeSegment(t0 + 1_200_000L, false);
        return track;
    }

    private static File gpxFile(String name) {
        // The name is set before writing because tourNamed later finds the saved tour by it.
        Gpx gpx = track().createGpx();
        gpx.setName(name);
        gpx.setDescription("");
        return Gpx.writeGpx(gpx);
    }

    private static Tour tourNamed(String name) throws Exception {
        // Searches the custom tours by exact name and returns the first match, or null when none
        // has that name.
        for (Tour t : offMain(() -> RotherDatabase.Companion.getDbInstance().tourDao().loadCustomList())) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Expects My tours with the tour map in its container and a toast saying the tour was saved.
     */
    private void assertOnTourMap() {
        assertTrue(screen.path.toString(), screen.activity instanceof MyTourenActivity);
        assertTrue(((MyTourenActivity) screen.activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof TourMapFragment);
        assertTrue(AppStart.toasts().toString(), AppStart.toasts().contains(AppStart.app().getString(R.string.tour_saved_message)));
    }

    @Test
    public void viewIntentImportsTheGpxAndOpensItOnTheTourMap() throws Exception {
        File file = gpxFile("Gratweg");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/gpx+xml");

        // path records the screens reached in order, and the first must be the import activity.
        screen = AppStart.launch(view, 3000);

        assertEquals(ImportTrackActivity.class.getName(), screen.path.get(0));
        assertOnTourMap();
        // the round trip: the track's points, distance and time arrive in the saved tour
        Tour t = tourNamed("Gratweg");
        assertNotNull(t);
        assertEquals(track().getTotalDistance(), t.getDistance(), 0.5);
        // a GPX carries no duration: estimated at 5 km/h, 1.38889 m a second
        assertEquals((int) (track().getTotalDistance() / 1.38889), t.getDuration());
        int id = t.getId();
        // Points are loaded by tour id off the main thread; the third keeps latitude as y and
        // elevation as z.
        List<Point> points = offMain(() -> RotherDatabase.Companion.getDbInstance().pointDao().loadCustomListByTourIds(Collections.singletonList(id)));
        assertEquals(3, points.size());
        assertEquals(47.402, points.get(2).getY(), 1e-6);
        assertEquals(820.0, points.get(2).getZ(), 1e-6);
    }

    @Test
    public void myToursMenuImportsAPickedGpx() throws Exception {
        File file = gpxFile("Seerunde");
        // Starts from the launcher and goes through the dashboard to My tours.
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        AppStart.click(screen.activity, screen.activity.getString(R.string.my_tours));
        screen = AppStart.follow(screen, 2000);
        assertTrue(screen.activity instanceof MyTourenActivity);

        Menu menu = shadowOf(screen.activity).getOptionsMenu();
        MenuItem importItem = null;
        // Finds the import item by its title. The last match wins, and if no item matches,
        // importItem stays null and the click fails.
        for (int i = 0; i < menu.size(); i++) {
            if (screen.activity.getString(R.string.button_import_gpx).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                importItem = menu.getItem(i);
            }
        }
        shadowOf(screen.activity).clickMenuItem(importItem.getItemId());
        ShadowActivity.IntentForResult pick = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(AppStart.app()).clearNextStartedActivities(); // the file picker is no screen of the app
        // Delivers the picked file as the result of the content request, which starts the import.
        shadowOf(screen.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen = AppStart.follow(screen, 3000);

        // The import activity must appear somewhere in the path, not necessarily first, since My
        // tours came before it. The message shows the path, any outside intents and any crash.
        assertTrue(screen.path + " " + screen.foreignIntents + " " + screen.crash, screen.path.contains(ImportTrackActivity.class.getName()));
        assertOnTourMap();
        assertNotNull(tourNamed("Seerunde"));
    }
}
