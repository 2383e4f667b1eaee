/*
 * Checks what TachoUtils puts on a TachometerView: the route point nearest the user, whether a
 * route is close enough, speed values from a recorded track or from live speed, and the distance
 * gauge during a recording. Helpers build a five-point route heading north, a CommonLocation, and
 * timestamped GPX track points. stopRecording runs after each test to end any recording, since
 * RecordingManager state lasts across tests.
 */
package de.dalrodex.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import de.dalrodex.library.livedata.AppLiveData;
import de.dalrodex.library.livedata.CommonLocation;
import de.dalrodex.library.livedata.RecordedTour;
import de.dalrodex.library.livedata.Speed;
import de.dalrodex.library.model.Point;
import de.dalrodex.library.model.Tour;
import de.dalrodex.library.network.enums.TourDifficulty;
import de.dalrodex.library.recording.RecordedTrack;
import de.dalrodex.library.recording.RecordingManager;
import de.dalrodex.library.recording.gpx.Gpx;
import de.dalrodex.library.views.TachometerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The values the tachometer shows for a tour and a recording. */
@RunWith(RobolectricTestRunner.class)
public class TachoUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TachoUtils tacho = TachoUtils.INSTANCE;

    /** Five route points going north, 0.001 degrees (about 111 m) apart. */
    private static List<Point> route() {
        List<Point> points = new ArrayList<>();
        // Latitudes run from 47.500 to 47.504 at a constant 1000 m elevation.
        for (int i = 0; i < 5; i++) points.add(new Point(i, 47.5 + i * 0.001, 11.0, 1000.0, "", 1));
        return points;
    }

    private static CommonLocation at(double lat, double lon) {
        return new CommonLocation(lat, lon, 0.0, 0.0, 5.0, "REGULAR", 0f);
    }

    private static Gpx.GpxTrekPoint trekPoint(double lat, long timestamp) {
        Gpx.GpxTrekPoint p = new Gpx.GpxTrekPoint();
        p.setLatitude(lat);
        p.setLongitude(11.0);
        p.setEle(1000.0);
        p.setTimestamp(timestamp);
        return p;
    }

    @After
    public void stopRecording() {
        if (RecordingManager.isRecordingInProgress()) RecordingManager.stopRecording(context);
    }

    @Test
    public void findsTheRoutePointNearestTheUser() {
        // 47.50205 is 0.00005 degrees (about 5.5 m) north of point 2 and 0.0001 degrees of
        // longitude (about 7.5 m at this latitude) east of it, nearer to it than to any other
        // point.
        assertEquals(2, tacho.getClosestPointIndex(at(47.50205, 11.0001), route()));
        assertTrue(tacho.isTourCloseEnough(at(47.50205, 11.0001), route()));
        // 47.6 lies about 10.7 km north of the last route point.
        assertFalse(tacho.isTourCloseEnough(at(47.6, 11.0), route()));
        // An empty route gives -1 instead of an index.
        assertEquals(-1, tacho.getClosestPointIndex(at(47.5, 11.0), Collections.<Point>emptyList()));
    }

    @Test
    public void speedGaugeShowsAverageActualAndMaximumInKmh() {
        long t0 = 1_600_000_000_000L;
        RecordedTrack track = new RecordedTrack();
        // The segment must exist before points are added to the track.
        track.createSegment(t0);
        Gpx.GpxTrekPoint a = trekPoint(47.500, t0);
        Gpx.GpxTrekPoint b = trekPoint(47.501, t0 + 10_000);   // about 111 m in 10 s: about 40 km/h
        Gpx.GpxTrekPoint c = trekPoint(47.502, t0 + 30_000);   // about 111 m in 20 s: about 20 km/h
        track.addGpxPoint(a);
        track.addGpxPoint(b);
        track.addGpxPoint(c);
        // Expected speeds use the same getDistance as the code under test, converting m/s to km/h
        // with the factor 3.6.
        double fast = tacho.getDistance(a, b) / 10 * 3.6;
        double slow = tacho.getDistance(b, c) / 20 * 3.6;
        TachometerView view = new TachometerView(context);
        view.setType(TachometerView.TachometerType.SPEED);

        tacho.setDistanceTachoValuesForTour(view, at(47.502, 11.0), route(), 3600, 444.0, track);

        // The average is the mean of the two segment speeds, about (40 + 20) / 2 = 30 km/h, not
        // total distance over total time, which is about 222 m in 30 s, or 26.6 km/h.
        assertEquals((fast + slow) / 2, view.getLeftValue(), 0.01);   // average
        assertEquals(slow, view.getCenterValue(), 0.01);              // actual
        assertEquals(fast, view.getRightValue(), 0.01);               // maximal
        // 50 equals the actual speed's share of the maximum here, about 20 of 40 km/h.
        assertEquals(50, view.getProcess());
    }

    @Test
    public void speedGaugeWhileRecordingShowsTheActualShareOfTheMaximum() {
        // Live speed sits in the shared AppLiveData, so the test sets the maximum and the last
        // value directly.
        Speed speed = AppLiveData.INSTANCE.getLocationLiveData().getSpeed();
        speed.setMax(40.0);
        speed.setLast(20.0);
        TachometerView view = new TachometerView(context);
        view.setType(TachometerView.TachometerType.SPEED);

        tacho.setTachoValuesForRecording(view, System.currentTimeMillis());

        assertEquals(20.0, view.getCenterValue(), 1e-9);   // actual
        assertEquals(40.0, view.getRightValue(), 1e-9);    // maximal
        // 20 of a 40 km/h maximum gives a 50 percent share.
        assertEquals(50, view.getProcess());
    }

    @Test
    public void distanceGaugeWhileRecordingATour() {
        // The gauge under test is used while recording, so a recording is started here and stopped
        // in stopRecording.
        RecordingManager.startRecording(context);
        List<Point> route = route();
        // The 1000.0 passed here is the figure that the expected remaining value is computed from
        // below.
        Tour tour = new Tour(1, "", "", "Test", "user", "", route.get(0), 1000.0, 3600, false, "", "",
                Collections.<String>emptyList(), 0.0, 0.0, 0.0, 0, 0, "", TourDifficulty.MEDIUM, 0, true, false, 0);
        List<Location> walked = new ArrayList<>();
        Location here = new Location("");
        here.setLatitude(47.502);   // at route point 2
        here.setLongitude(11.0);
        walked.add(here);
        RecordedTour recTour = new RecordedTour(900L, 1200.0, Collections.<Double>emptyList(), new HashMap<Long, Location>(), walked);
        // Walked distance in km from the route start to the walked point at route point 2, about
        // 0.222.
        double done = tacho.getDistance(47.5, 11.0, 47.502, 11.0) / 1000.0;
        TachometerView view = new TachometerView(context);
        view.setType(TachometerView.TachometerType.DISTANCE);

        tacho.setTachoValues3(view, recTour, tour, route);

        // With done about 0.222, remaining is about 777.6, the total is about (777.6 + 1200) /
        // 1000 = 1.978, and the process is (int) 22.2 = 22.
        double remaining = 1000.0 * (1 - done);
        assertEquals(2.0, view.getLeftValue(), 1e-9);                            // 1.2 km, rounded up
        assertEquals((remaining + 1200.0) / 1000, view.getCenterValue(), 1e-3);   // total
        assertEquals(remaining / 1000, view.getRightValue(), 1e-3);              // remaining
        assertEquals((int) (done * 100), view.getProcess());
    }
}
