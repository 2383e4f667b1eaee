/*
 * Holds a GPS track as treks made of segments made of points, plus a list of waypoints, converts
 * it to and from GPX 1.1 XML, and derives totals from it. Building by hand runs addTrek, then
 * addTrekSegment, then addTrekPoint, then addEle or addTime, and each of these acts on the element
 * added last, so they must be called in that order. The static count and load methods walk treks,
 * segments and points in list order, skip empty lists and null values, and return null or zero
 * when nothing qualifies. parseGpx passes a UTF-8 reader to GpxXmlHandler, and writeGpx serializes
 * the model into a new file in the storage helper's cache folder. Both log their failures through
 * processException instead of throwing.
 */
package de.dalrodex.library.recording.gpx;

import android.location.Location;
import android.util.Log;
import android.util.Xml;

import cz.jalmevel.location.Locator;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.NVL;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.taltevik.StorageHelper;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class and its nested types all implement Serializable, so a whole track tree can be
 * serialized as one object; each declares its own serialVersionUID.
 */
public class Gpx implements Serializable {

    private static final long serialVersionUID = -4331806304702131642L;

    private static final String TAG = Gpx.class.getSimpleName();

    /**
     * Upper bound compared against Location.getAccuracy() in countDistanceLeftToFinish; track
     * points reporting a larger accuracy value are ignored there.
     */
    private static final int LOCATION_ACCURACY_LIMIT = 20;

    /**
     * Largest distance from the current location at which a track point can count as the place
     * where the user is on the path; it is compared with values from Locator.distance.
     */
    private static final int DISTANCE_TO_PATH       = 50;

    private String name;

    private String description;

    /**
     * Stored as set; countDistance computes its figure from the points and neither reads nor
     * updates this field.
     */
    private Long distance;

    /**
     * Stored as set; countTime computes its figure from the point timestamps and neither reads nor
     * updates this field.
     */
    private Long duration;

    /**
     * Waypoints, written by writeGpx as wpt elements ahead of the tracks.
     */
    private final List<GpxPoi> poisLoc = new ArrayList<GpxPoi>();

    /**
     * A LinkedList so that the builder methods below can reach the newest trek with getLast().
     */
    private final LinkedList<GpxTrek> treks = new LinkedList<GpxTrek>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addPoi(final GpxPoi poi) {
        poisLoc.add(poi);
    }

    public void addTrek(final GpxTrek trek) {
        this.treks.add(trek);
    }

    /**
     * Needs at least one trek already added, because getLast() on an empty LinkedList throws
     * NoSuchElementException.
     */
    public void addTrekSegment(final GpxTrekSegment segment) {
        final GpxTrek lastTrek = this.treks.getLast();
        lastTrek.trekSegments.add(segment);
    }

    /**
     * Goes straight into the list and does not go through GpxTrekSegment.addPoint, so the
     * segment's running distance is not updated here; the last trek must already hold a segment.
     */
    public void addTrekPoint(final GpxTrekPoint point) {
        this.treks.getLast().trekSegments.getLast().trekPoints.add(point);
    }

    /**
     * Sets the elevation of the newest point only, so the point must be added first; the double is
     * boxed into the point's Double field.
     */
    public void addEle(final double ele) {
        this.treks.getLast().trekSegments.getLast().trekPoints.getLast().setEle(ele);
    }

    /**
     * Like addEle, this changes only the newest point of the newest segment of the newest trek.
     */
    public void addTime(final long timestamp) {
        final GpxTrekPoint lastTrekPoint = this.treks.getLast().trekSegments.getLast().trekPoints.getLast();
        lastTrekPoint.setTimestamp(timestamp);
    }

    public List<GpxPoi> getPois() {
        return poisLoc;
    }

    public LinkedList<GpxTrek> getTreks() {
        return treks;
    }

    /**
     * Looks only at the first segment of the first trek: if that segment has no points, null is
     * returned even when later segments hold points.
     */
    public static GpxTrekPoint loadInitialTrekPoint(final Gpx gpx) {
        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())
                && EmptinessChecker.isNotEmpty(gpx.getTreks().get(0).getTrekSegments())
                && EmptinessChecker.isNotEmpty(gpx.getTreks().get(0).getTrekSegments().get(0).getTrekPoints()))
        {
            GpxTrekPoint loc = gpx.getTreks().get(0).getTrekSegments().get(0).getTrekPoints().get(0);
            return loc;
        }
        return null;
    }

    /**
     * Mirrors loadInitialTrekPoint from the end: if the last segment of the last trek is empty,
     * the result is null even if earlier segments have points.
     */
    public static GpxTrekPoint loadLastTrekPoint(final Gpx gpx) {
        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            GpxTrek gpxTrek = gpx.getTreks().get(gpx.getTreks().size()-1);
            if (EmptinessChecker.isNotEmpty(gpxTrek.getTrekSegments())) {
                GpxTrekSegment gpxTrekSegment = gpxTrek.getTrekSegments().get(gpxTrek.getTrekSegments().size() - 1);
                if (EmptinessChecker.isNotEmpty(gpxTrekSegment.getTrekPoints())) {
                    GpxTrekPoint lastLoc = gpxTrekSegment.getTrekPoints().get(gpxTrekSegment.getTrekPoints().size() - 1);
                    return lastLoc;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null file and also when reading or parsing fails, because gpx is only
     * assigned once parseGpxXml returns.
     */
    public static Gpx parseGpx(final File file) {
        Gpx gpx = null;
        BufferedReader bufferedReader = null;
        try {
            if ( file != null) {
                // The file is decoded as UTF-8 no matter what encoding its XML declaration names.
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
                gpx = GpxXmlHandler.parseGpxXml(bufferedReader);
            }
        }
        catch (Exception e) {
            // The failure is logged twice, once generically and once with the file path, and then
            // swallowed.
            processException(e, "Error while parsing GPX file");
            Log.e(TAG, "Error while parsing GPX file " + file, e);
        }
        finally {
            IOUtils.closeSilently(bufferedReader);
        }
        return gpx;
    }

    /**
     * Gathers the elevations of every point in every segment of every trek, in track order,
     * leaving out points without an elevation.
     */
    public static List<Double> readElevations(final Gpx gpx) {
        final List<Double> values = new ArrayList<Double>();

        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            for (GpxTrek trek : gpx.getTreks()) {
                if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
                    for (GpxTrekSegment trekSegment : trek.getTrekSegments()) {
                        if (EmptinessChecker.isNotEmpty(trekSegment.getTrekPoints())) {
                            for (GpxTrekPoint trekPoint : trekSegment.getTrekPoints()) {
                                if (trekPoint.getEle() != null) {
                                    // Keeps only values whose magnitude is above 0.01: for ele 0.0
                                    // the max gives 0.005, which fails the test, while for -3.0 it
                                    // gives 3.0, which passes, so elevations of almost zero are
                                    // treated as missing.
                                    if (Math.max(Math.abs(trekPoint.getEle()), 0.005) > 0.01) {
                                        values.add(trekPoint.getEle());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return values;
    }

    /**
     * Gives the path length from the track point nearest the current location to the end of the
     * track, or null when no usable point lies within DISTANCE_TO_PATH of that location.
     */
    public static Float countDistanceLeftToFinish(final Gpx gpx, final Location actLocation) {
        Float result = null;

        if (gpx != null && actLocation != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            boolean foundPathToFinish = false;
            Float closestDistance = null;
            Location lastLocation = null;
            for (GpxTrek trek : gpx.getTreks()) {
                if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
                    for (GpxTrekSegment trekSegment : trek.getTrekSegments()) {
                        if (EmptinessChecker.isNotEmpty(trekSegment.getTrekPoints())) {
                            for (GpxTrekPoint trekPoint : trekSegment.getTrekPoints()) {
                                Location loc = Locator.location(trekPoint.getLongitude(), trekPoint.getLatitude());
                                // Points whose location is null or whose accuracy is above the
                                // limit are skipped completely and do not become lastLocation
                                // either.
                                if ( loc != null && loc.getAccuracy() <= LOCATION_ACCURACY_LIMIT) {
                                    float locDist = Locator.distance(Locator.location(actLocation.getLongitude(), actLocation.getLatitude()), loc);
                                    // restart summing from the track point closest to the current location
                                    if ( locDist <= DISTANCE_TO_PATH && (closestDistance == null || locDist <= closestDistance) ) {
                                        // Because of the <= comparison, a later point as close as
                                        // the best so far takes over. Example with distances 40,
                                        // 10, 60 for points A, B, C followed by D: the sum
                                        // restarts at A and again at B, then adds B to C and C to
                                        // D.
                                        closestDistance = locDist;
                                        result = 0f;
                                        foundPathToFinish = true;
                                    }
                                    else if ( foundPathToFinish && lastLocation != null ) {
                                        // result is not null here, because foundPathToFinish is
                                        // only set in the branch that also sets result to 0.
                                        result += Locator.distance(lastLocation, loc);
                                    }
                                    // The previous point is updated on both branches, so each
                                    // added step always runs between two neighbouring qualifying
                                    // points.
                                    lastLocation = loc;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The unit is whatever Locator.distance returns.
        return result;
    }

    /**
     * Adds up the distances between consecutive points that have both coordinates, and returns 0
     * for a null or empty track or one with fewer than two such points.
     */
    public static float countDistance(final Gpx gpx) {
        float distance = 0f;
        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            // Declared outside the trek and segment loops, so the gap from the end of one segment
            // to the start of the next is counted as well.
            Location lastLocation = null;
            for (GpxTrek trek : gpx.getTreks()) {
                if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
                    for (GpxTrekSegment trekSegment : trek.getTrekSegments()) {
                        if (EmptinessChecker.isNotEmpty(trekSegment.getTrekPoints())) {

                            for (GpxTrekPoint gpxTrekPoint : trekSegment.getTrekPoints()) {
                                if (gpxTrekPoint.getLatitude() != null && gpxTrekPoint.getLongitude() != null) {
                                    if (lastLocation == null) {
                                        lastLocation = Locator.location(gpxTrekPoint.getLongitude(), gpxTrekPoint.getLatitude());
                                    } else {
                                        Location locNow = Locator.location(gpxTrekPoint.getLongitude(), gpxTrekPoint.getLatitude());
                                        // Points missing a coordinate are passed over without
                                        // breaking the chain, so the step goes from the last point
                                        // that had coordinates.
                                        distance += Locator.distance(lastLocation, locNow);
                                        lastLocation = locNow;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return distance;
    }

    /**
     * Returns the span from the first to the last timestamp found in track order, in seconds, or
     * null when no point has a timestamp.
     */
    public static Long countTime(final Gpx gpx) {
        Long result = null;
        Long timeStart = null;
        Long timeStop = null;
        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            for (GpxTrek trek : gpx.getTreks()) {
                if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
                    for (GpxTrekSegment trekSegment : trek.getTrekSegments()) {
                        if (EmptinessChecker.isNotEmpty(trekSegment.getTrekPoints())) {
                            for (GpxTrekPoint gpxTrekPoint : trekSegment.getTrekPoints()) {
                                if (gpxTrekPoint.getTimestamp() != null) {
                                    // Only the first timestamp is kept as the start, while the
                                    // stop is overwritten by every later one, so points that are
                                    // out of order are not sorted.
                                    if (timeStart == null) {
                                        timeStart = gpxTrekPoint.getTimestamp();
                                    }
                                    timeStop = gpxTrekPoint.getTimestamp();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (timeStart != null && timeStop != null) {
            // The timestamps are divided as milliseconds: a start of 1000 and a stop of 61000 give
            // 60. A stop earlier than the start gives 0, and integer division drops any leftover
            // milliseconds.
            result = Math.max(timeStop-timeStart, 0) / 1000;
        }
        return result;
    }

    /**
     * Returns {total ascent, total descent} over consecutive valid elevations, or null when fewer
     * than two are found.
     */
    public static double[] countGoUpGoDown(final Gpx gpx) {
        double[] result = null;
        double up = 0.0;
        double down = 0.0;
        // Becomes true only once a second valid elevation is compared with an earlier one, so a
        // track with just one valid elevation yields null.
        boolean firstEle = false;
        Double lastEle = null;
        if (gpx != null && EmptinessChecker.isNotEmpty(gpx.getTreks())) {
            for (GpxTrek trek : gpx.getTreks()) {
                if (EmptinessChecker.isNotEmpty(trek.getTrekSegments())) {
                    for (GpxTrekSegment trekSegment : trek.getTrekSegments()) {
                        if (EmptinessChecker.isNotEmpty(trekSegment.getTrekPoints())) {
                            for (GpxTrekPoint gpxTrekPoint : trekSegment.getTrekPoints()) {
                                if (gpxTrekPoint.getEle() != null) {
                                    if (Math.max(Math.abs(gpxTrekPoint.getEle()), 0.005) > 0.01) {
                                        // Uses the same cut-off below 0.01 in magnitude as
                                        // readElevations, and points that are skipped leave
                                        // lastEle unchanged.
                                        if (lastEle != null) {
                                            firstEle = true;
                                            // Each step adds to only one side: elevations 100,
                                            // 105, 102 give up 5 and down 3.
                                            double tempUp = Math.max(0, gpxTrekPoint.getEle() - lastEle);
                                            up += tempUp;
                                            double tempDown = Math.max(0, lastEle - gpxTrekPoint.getEle());
                                            down += tempDown;
                                        }
                                        lastEle = gpxTrekPoint.getEle();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (firstEle) {
            result = new double[2];
            result[0] = up;
            result[1] = down;
        }
        return result;
    }

    /**
     * Writes the track to a new file and returns that file, or null when the storage helper gives
     * no file; a file is returned even if writing failed partway, since that failure is only
     * logged.
     */
    public static File writeGpx(Gpx gpx) {
        String fileName = gpx.getName();
        if (fileName == null) {
            // Without a name, a random UUID becomes the file name, and the same null name leaves
            // the track name elements empty further down.
            fileName = UUID.randomUUID().toString();
        }
        File saveGpx = StorageHelper.getInstance().saveFile("cache/" + fileName + ".gpx", 100000);
        int i = 1;
        // Adds a growing suffix until the name is unused: if walk.gpx and walk_1.gpx exist, the
        // result is walk_2.gpx.
        while (saveGpx != null && saveGpx.exists()) {
            saveGpx = StorageHelper.getInstance().saveFile("cache/" + fileName + "_" + i + ".gpx", 100000);
            i++;
        }

        if (saveGpx != null) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(saveGpx)), "utf-8"));
                // The ENGLISH symbols make the decimal separator a dot in any device locale, and
                // the pattern always prints six fraction digits, so 49.5 becomes 49.500000.
                DecimalFormat df = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
                DecimalFormat df2 = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
                SimpleDateFormat sdfSec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
                // Timestamps are formatted in UTC to match the literal Z, so a timestamp of 0
                // becomes 1970-01-01T00:00:00Z.
                sdfSec.setTimeZone(TimeZone.getTimeZone("UTC"));
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", null);
                // The root element declares the GPX 1.1 namespace and version, and every later
                // element is written without a namespace prefix so that it inherits this one.
                serializer.startTag(null, "gpx")
                        .attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1")
                        .attribute(null, "version", "1.1")
                        .attribute(null, "creator", "sample hiking guide");
                // Write waypoints
                if (gpx.getPois() != null) {
                    // Each waypoint is written with lat, lon and name only.
                    for (GpxPoi gpxWayPoint : gpx.getPois()) {
                        serializer.startTag(null, "wpt");
                        serializer.attribute(null, "lat", df.format(gpxWayPoint.getLatitude()));
                        serializer.attribute(null, "lon", df.format(gpxWayPoint.getLongitude()));
                        serializer.startTag(null, "name").text(gpxWayPoint.getName()).endTag(null, "name");
                        serializer.endTag(null, "wpt");
                    }
                }

                // Write the routes
                for (GpxTrek gpxTrek : gpx.getTreks()) {
                    serializer.startTag(null, "trk");
                    // Name and description come from the Gpx itself rather than from the trek, so
                    // every trk element carries the same values, and empty strings stand in for
                    // null.
                    serializer.startTag(null, "name").text(gpx.getName() != null ? gpx.getName() : "").endTag(null, "name");
                    serializer.startTag(null, "desc").text(gpx.getDescription() != null ? gpx.getDescription() : "").endTag(null, "desc");
                    for (GpxTrekSegment gpxTrekSegment : gpxTrek.getTrekSegments()) {
                        serializer.startTag(null, "trkseg");
                        // Only latitude, longitude, elevation and time are written; speed and
                        // segmentIndex are not.
                        for (GpxTrekPoint gpxTrekPoint : gpxTrekSegment.getTrekPoints()) {
                            serializer.startTag(null, "trkpt");
                            serializer.attribute(null, "lat", df.format(gpxTrekPoint.getLatitude()));
                            serializer.attribute(null, "lon", df.format(gpxTrekPoint.getLongitude()));
                            // Elevation
                            if (gpxTrekPoint.getEle() != null) {
                                serializer.startTag(null, "ele").text(df2.format(gpxTrekPoint.getEle())).endTag(null, "ele");
                            }
                            // Time
                            if (gpxTrekPoint.getTimestamp() != null) {
                                // The timestamp is read as epoch milliseconds by the Date
                                // constructor.
                                Date dat = new Date(gpxTrekPoint.getTimestamp());
                                serializer.startTag(null, "time").text(sdfSec.format(dat)).endTag(null, "time");
                            }
                            serializer.endTag(null, "trkpt");
                        }
                        serializer.endTag(null, "trkseg");
                    }
                    serializer.endTag(null, "trk");
                }
                serializer.endTag(null, "gpx");
                serializer.endDocument();
            }
            catch (Exception e) {
                // Serialization and I/O failures are only logged, and the writer is still closed
                // in the finally block below.
                processException(e, "Writing of gpx file failed");
            }
            finally {
                IOUtils.closeSilently(writer);
            }
        }

        return saveGpx;
    }

    /**
     * Re-indents an XML string through an identity Transformer; any failure, including input that
     * is not XML, is rethrown wrapped in a RuntimeException.
     */
    public static String prettyFormat(String input, int indent) {
        try {
            Source xmlInput = new StreamSource(new StringReader(input));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // indent-number sets how many spaces each nesting level gets; INDENT=yes below is what
            // turns indentation on.
            transformerFactory.setAttribute("indent-number", indent);
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(xmlInput, xmlOutput);
            return xmlOutput.getWriter().toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs the exception's own message separately when it has one, then the caller's message
     * together with the stack trace.
     */
    public static void processException(final Throwable e, final String message) {
        if ( e.getMessage() != null ) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, message, e);
    }

    public static class GpxTrek implements Serializable {

        private static final long serialVersionUID = 3273846085708145194L;

        /**
         * A LinkedList so that Gpx.addTrekSegment and addTrekPoint can reach the newest segment
         * with getLast().
         */
        private final LinkedList<GpxTrekSegment> trekSegments = new LinkedList<GpxTrekSegment>();

        public LinkedList<GpxTrekSegment> getTrekSegments() {
            return trekSegments;
        }

    }

    /**
     * A run of points with optional start and end times and a running distance kept by addPoint.
     */
    public static class GpxTrekSegment implements Serializable {

        private static final long serialVersionUID = 7942235272665577048L;

        private Long timeStart;

        private Long timeEnd;

        /**
         * Running sum of the Locator.distance steps between points added through addPoint, and it
         * can be replaced through setDistance.
         */
        private double distance = 0d;

        private final LinkedList<GpxTrekPoint> trekPoints = new LinkedList<GpxTrekPoint>();

        /**
         * An unset start or end counts as the current time, so an open segment gives the time
         * elapsed since its start in milliseconds, and a segment with neither set gives about 0.
         */
        public Long getDuration() {
            Long mTimeStart = (Long) NVL.nvl(timeStart, System.currentTimeMillis());
            Long mTimeEnd = (Long) NVL.nvl(timeEnd, System.currentTimeMillis());
            return (mTimeEnd - mTimeStart);
        }

        public LinkedList<GpxTrekPoint> getTrekPoints() {
            return trekPoints;
        }

        /**
         * Appends the point and adds the step from the previous point, but only when both points
         * have both coordinates; the first point adds nothing.
         */
        public void addPoint(final GpxTrekPoint gpxTrekPoint) {
            if ( ! trekPoints.isEmpty() ) {
                GpxTrekPoint lastTrekPoint = trekPoints.get(trekPoints.size()-1);
                if ( gpxTrekPoint.getLatitude() != null && gpxTrekPoint.getLongitude() != null
                        && lastTrekPoint.getLatitude() != null && lastTrekPoint.getLongitude() != null ) {
                    Location locNow = Locator.location(gpxTrekPoint.getLongitude(), gpxTrekPoint.getLatitude());
                    Location lastLocation = Locator.location(lastTrekPoint.getLongitude(), lastTrekPoint.getLatitude());
                    distance += Locator.distance(lastLocation, locNow);
                }
            }
            trekPoints.add(gpxTrekPoint);
        }

        public Long getTimeStart() {
            return timeStart;
        }

        public void setTimeStart(Long timeStart) {
            this.timeStart = timeStart;
        }

        public Long getTimeEnd() {
            return timeEnd;
        }

        public void setTimeEnd(Long timeEnd) {
            this.timeEnd = timeEnd;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        /**
         * A segment counts as closed once an end time has been set, whatever its points are.
         */
        public boolean isClosed() {
            return timeEnd != null;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

    }

    /**
     * Boxed fields let null mean that a value is absent, which the count methods and writeGpx
     * check before using a value.
     */
    public static class GpxTrekPoint implements Serializable {

        private static final long serialVersionUID = 4553487461653447035L;

        private Double latitude;

        private Double longitude;

        private Double ele;

        private Long timestamp;

        private Double speed;

        /**
         * A plain int that defaults to 0; it is only stored and returned here.
         */
        private int segmentIndex;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Double getEle() {
            return ele;
        }

        public void setEle(Double ele) {
            this.ele = ele;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public int getSegmentIndex() {
            return segmentIndex;
        }

        public void setSegmentIndex(int segmentIndex) {
            this.segmentIndex = segmentIndex;
        }

        public Double getSpeed() {
            return speed;
        }

        public void setSpeed(Double speed) {
            this.speed = speed;
        }

    }

}
