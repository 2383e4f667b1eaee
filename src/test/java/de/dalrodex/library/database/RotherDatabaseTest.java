/*
 * Runs Room queries and the GPX import against an in-memory RotherDatabase that is installed as
 * the app's shared instance, so SaveTourHelper writes into the same database the test reads. setUp
 * replaces the architecture task executor with one that runs everything in place, so LiveData
 * queries deliver their value while the observer is being added; now() relies on this to read them
 * synchronously. tearDown closes the database and resets both the shared instance and the executor
 * for the next test. One test imports a small GPX track with one waypoint; the other checks that
 * the guide list projections carry the stored guide's fields.
 */
package de.dalrodex.library.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.room.Room;
import de.dalrodex.library.model.Guide;
import de.dalrodex.library.model.GuideShorten;
import de.dalrodex.library.model.Point;
import de.dalrodex.library.model.PoiShorten;
import de.dalrodex.library.model.TourShorten;
import de.dalrodex.library.network.enums.GuideType;
import de.dalrodex.library.recording.gpx.GpxXmlHandler;
import de.dalrodex.library.utils.SaveTourHelper;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.xml.parsers.SAXParserFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotherDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RotherDatabase db;

    @Before
    public void setUp() {
        // LiveData and Room's observers run in place, so a LiveData query answers on observe.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            // Disk work runs on the calling thread, so a query has finished before the call that
            // started it returns.
            @Override public void executeOnDiskIO(Runnable r) { r.run(); }
            @Override public void postToMainThread(Runnable r) { r.run(); }
            // Every thread counts as the main thread here, which is why the builder below has to
            // allow main-thread queries; Room rejects them otherwise.
            @Override public boolean isMainThread() { return true; }
        });
        db = Room.inMemoryDatabaseBuilder(context, RotherDatabase.class).allowMainThreadQueries().build();
        // Code that reads the shared database instance, such as SaveTourHelper, now works on this
        // in-memory database.
        RotherDatabase.Companion.setDbInstance(db);
    }

    @After
    public void tearDown() {
        db.close();
        // Clearing the shared instance keeps later tests from reaching a closed database.
        RotherDatabase.Companion.setDbInstance(null);
        // A null delegate returns ArchTaskExecutor to its default executor.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * With the in-place executor, the observer receives the value during observeForever, so
     * value.get() already holds the query result; if nothing was delivered it returns null.
     */
    private static <T> T now(LiveData<T> liveData) {
        AtomicReference<T> value = new AtomicReference<>();
        liveData.observeForever(value::set);
        return value.get();
    }

    @Test
    public void importedTourShowsInMyToursWithItsPoints() throws Exception {
        String gpxXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"47.5001\" lon=\"11.1001\"><name>Hut</name></wpt>"
            + "<trk><name>Walk</name><trkseg>"
            + "<trkpt lat=\"47.5\" lon=\"11.1\"><ele>800</ele><time>2020-06-01T08:00:00Z</time></trkpt>"
            + "<trkpt lat=\"47.51\" lon=\"11.11\"><ele>850</ele><time>2020-06-01T08:30:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>";
        // The app's handler on the JDK's SAX parser: android.util.Xml needs Expat, which Robolectric lacks.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The GPX elements use a default namespace; namespace awareness makes the parser give the
        // handler each element's local name.
        factory.setNamespaceAware(true);
        GpxXmlHandler handler = new GpxXmlHandler();
        factory.newSAXParser().parse(new InputSource(new StringReader(gpxXml)), handler);
        int tourId = SaveTourHelper.INSTANCE.saveImportedTour(handler.getGpx(), "Walk");
        // The first imported tour in this empty database gets the id -1000.
        assertEquals(-1000, tourId);

        // "My tours" reads custom tours through these two queries.
        assertEquals(1, db.tourDao().loadCustomList().size());
        assertEquals(tourId, db.tourDao().loadCustomList().get(0).getId());
        List<TourShorten> shown = now(db.tourDao().loadCustom());
        assertEquals(1, shown.size());
        assertEquals("Walk", shown.get(0).getName());
        // The start point's Y holds the latitude of the first track point, 47.5.
        assertEquals(47.5, shown.get(0).getStartpoint().getY(), 1e-9);

        List<Point> points = db.pointDao().loadCustomListByTourIds(Collections.singletonList(tourId));
        assertEquals(2, points.size());
        // Points come back in track order, so the second one carries the elevation 850.
        assertEquals(850.0, points.get(1).getZ(), 1e-9);
        // The waypoint (no <ele>) is kept as a POI of the tour, with its name and position.
        List<PoiShorten> pois = now(db.poiDao().loadAll(tourId));
        assertEquals(1, pois.size());
        assertEquals("Hut", pois.get(0).getName());
        // The POI's X holds the waypoint's longitude.
        assertEquals(11.1001, pois.get(0).getPoint().getX(), 1e-9);

        // Deleting by tour id removes all of that tour's points, which the empty reload then
        // confirms.
        db.pointDao().deleteByTourId(tourId);
        assertEquals(0, db.pointDao().loadCustomListByTourIds(Collections.singletonList(tourId)).size());
    }

    @Test
    public void guideShortenCarriesSkuCentreAndType() {
        db.guideDao().insert(new Guide(7, "2020", "2020", "Allgäu", "verlag", Arrays.asList(1, 2), "PUBLIC",
            Arrays.asList("a", "b"), new Point(0, 47.0, 10.0, 0.0, "", 0), null, "guide_sku_7", "verlag",
            2, GuideType.SledGuide, "", 0, "", ""));

        // The unfiltered query and the one with the LIKE pattern "verl%" must both return the
        // guide, whose "verlag" values that pattern matches.
        for (List<GuideShorten> list : Arrays.asList(now(db.guideDao().loadAllOrderedByName()),
                now(db.guideDao().loadAllOrderedByName("verl%")))) {
            assertEquals(1, list.size());
            GuideShorten g = list.get(0);
            assertEquals("guide_sku_7", g.getAndroidSku());
            assertEquals(47.0, g.getCenter().getY(), 1e-9);
            assertEquals(GuideType.SledGuide, g.getType());
            assertEquals(2, g.getElementsNr());
        }
        // loadSync returns the full Guide, whose element id list is read back in the order it was
        // stored.
        assertEquals(Arrays.asList(1, 2), db.guideDao().loadSync(7).getElementIds());
    }
}
