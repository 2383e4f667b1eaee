/*
 * Parses a fixed GPX document and checks the track, waypoint and name it yields, the distance,
 * duration and climb counted from it, and that writing it out and parsing it again gives the same
 * data. Each test writes the GPX text to the app cache through fileWith, then reads it back with
 * parse, which drives GpxXmlHandler on the JDK SAX parser. assertTrack holds the expectations
 * shared by the first parse and the round trip.
 */
package de.dalrodex.library.recording.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.taltevik.StorageHelper;
import org.xml.sax.InputSource;

/** Reading and writing GPX files and the tour figures counted from them. */
@RunWith(RobolectricTestRunner.class)
public class GpxTest {
    // Three track points going north 0.001 degrees apart (about 111 m each), 10 min and 15.5 min
    // apart, climbing 50 m and then descending 30 m; and one waypoint.
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"test\">\n"
            + " <wpt lat=\"47.500500\" lon=\"11.000000\"><name>Hut</name></wpt>\n"
            + " <trk><name>Ridge walk</name><trkseg>\n"
            + "  <trkpt lat=\"47.500000\" lon=\"11.000000\"><ele>1000.0</ele><time>2020-06-01T08:00:00Z</time></trkpt>\n"
            + "  <trkpt lat=\"47.501000\" lon=\"11.000000\"><ele>1050.0</ele><time>2020-06-01T08:10:00Z</time></trkpt>\n"
            + "  <trkpt lat=\"47.502000\" lon=\"11.000000\"><ele>1020.0</ele><time>2020-06-01T08:25:30Z</time></trkpt>\n"
            + " </trkseg></trk>\n"
            + "</gpx>\n";

    /**
     * Robolectric's application context; its cache directory holds the test file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private File fileWith(String text) throws Exception {
        // Every call writes the same file name, so a second call replaces the content of the
        // first.
        File file = new File(context.getCacheDir(), "test.gpx");
        // The bytes are written as UTF-8 to match the encoding the XML declaration states and the
        // encoding parse reads with.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "utf-8")) {
            w.write(text);
        }
        return file;
    }

    /**
     * Gpx.parseGpx hands the file to GpxXmlHandler through android.util.Xml.parse, whose Expat
     * parser is native code that Robolectric lacks (UnsatisfiedLinkError). The same handler is run
     * here on the JDK's namespace-aware SAX parser, which is what android.util.Xml itself uses off
     * the device.
     */
    private static Gpx parse(File file) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        GpxXmlHandler handler = new GpxXmlHandler();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8")) {
            factory.newSAXParser().parse(new InputSource(reader), handler);
        }
        // The handler has built its Gpx by the time parse returns, so the result is read only
        // afterwards.
        return handler.getGpx();
    }

    private static void assertTrack(Gpx gpx) {
        assertEquals(1, gpx.getTreks().size());
        assertEquals(1, gpx.getTreks().get(0).getTrekSegments().size());
        Gpx.GpxTrekSegment segment = gpx.getTreks().get(0).getTrekSegments().get(0);
        assertEquals(3, segment.getTrekPoints().size());
        Gpx.GpxTrekPoint first = segment.getTrekPoints().get(0);
        assertEquals(47.5, first.getLatitude(), 1e-9);
        assertEquals(11.0, first.getLongitude(), 1e-9);
        assertEquals(1000.0, first.getEle(), 1e-9);
        // Timestamps are epoch milliseconds, not seconds.
        assertEquals(1590998400000L, (long) first.getTimestamp()); // 2020-06-01T08:00:00Z
        assertEquals(1020.0, segment.getTrekPoints().get(2).getEle(), 1e-9);

        assertEquals(1, gpx.getPois().size());
        assertEquals("Hut", gpx.getPois().get(0).getName());
        assertEquals(47.5005, gpx.getPois().get(0).getLatitude(), 1e-9);
        assertEquals(11.0, gpx.getPois().get(0).getLongitude(), 1e-9);
    }

    @Test
    public void parsesTrackPointsAndWaypoint() throws Exception {
        Gpx gpx = parse(fileWith(GPX));
        assertTrack(gpx);
        assertEquals("Ridge walk", gpx.getName());
    }

    @Test
    public void countsDistanceTimeAndClimb() throws Exception {
        Gpx gpx = parse(fileWith(GPX));
        // 2 x 0.001 degrees of latitude at 47.5 N is about 2 x 111.2 m.
        assertEquals(222.4, Gpx.countDistance(gpx), 0.5);
        // countTime gives seconds from the first to the last point: 600 s plus 930 s, which is
        // 1530.
        assertEquals(Long.valueOf(25 * 60 + 30), Gpx.countTime(gpx));
        // Index 0 is the total ascent and index 1 the total descent: +50 m then -30 m gives 50 and
        // 30, not a net 20.
        double[] upDown = Gpx.countGoUpGoDown(gpx);
        assertEquals(50.0, upDown[0], 1e-9);
        assertEquals(30.0, upDown[1], 1e-9);
    }

    @Test
    public void writtenGpxReadsBackTheSame() throws Exception {
        Gpx gpx = parse(fileWith(GPX));
        gpx.setDescription("");
        // StorageHelper gets the app context before writeGpx runs, so that the write happens after
        // initialisation.
        StorageHelper.init(context, false);

        File written = Gpx.writeGpx(gpx);

        assertNotNull(written);
        Gpx again = parse(written);
        assertTrack(again);
        assertEquals("Ridge walk", again.getName());
        // A tolerance of 0.01 m checks that written coordinates keep enough precision for the
        // distance to come out unchanged.
        assertEquals(Gpx.countDistance(gpx), Gpx.countDistance(again), 0.01);
    }
}
