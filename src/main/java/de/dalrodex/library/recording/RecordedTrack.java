/*
 * An in-memory model of a recording: an ordered list of GPX segments, a pause flag and points of
 * interest keyed by time. createSegment opens a segment, points are added only to the last segment
 * while it is still open, and closeSegment ends that segment and records whether the stop was a
 * pause. The totals are summed over all segments, with an open segment counted up to the current
 * time. Custom serialization turns the POI Locations into plain arrays.
 */
package de.dalrodex.library.recording;

import android.location.Location;

import de.dalrodex.library.recording.gpx.Gpx;
import de.dalrodex.library.recording.gpx.Gpx.GpxTrek;
import de.dalrodex.library.recording.gpx.Gpx.GpxTrekPoint;
import de.dalrodex.library.recording.gpx.Gpx.GpxTrekSegment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordedTrack implements Serializable {

    private boolean pause = false;
    private HashMap<Long, Location> pois = new HashMap<>();
    public ArrayList<GpxTrekSegment> segments = new ArrayList<>();

    public long getTotalDuration() {
        long total = 0L;
        for (GpxTrekSegment seg : segments) {
            if (seg.isClosed()) {
                total += seg.getDuration();
            } else {
                total += (System.currentTimeMillis() - seg.getTimeStart());
            }
        }

        // Durations are summed in milliseconds and then truncated to whole seconds: a closed
        // 90,000 ms segment plus an open one started 30,500 ms ago gives 120,500 / 1000 = 120.
        return total / 1000L;
    }

    public double getTotalDistance() {
        double total = 0;
        for (GpxTrekSegment seg : segments) {
            total += seg.getDistance();
        }

        return total;
    }

    public Gpx createGpx() {
        Gpx gpx = new Gpx();
        gpx.addTrek(new GpxTrek());
        for (GpxTrekSegment seg : segments) {
            gpx.addTrekSegment(seg);
        }
        // The cast truncates the distance, so 1234.9 becomes 1234.
        gpx.setDistance((long) getTotalDistance());
        gpx.setDuration(getTotalDuration());

        return gpx;
    }

    public void clear() {
        pois.clear();
        segments.clear();
        pause = false;
    }

    public GpxTrekSegment getLastSegment() {
        return !segments.isEmpty() ? segments.get(segments.size() - 1) : null;
    }

    public GpxTrekPoint getFirstPoint() {
        GpxTrekPoint g = null;
        // Only the first segment is checked; if it has no points, null is returned even when a
        // later segment has some.
        if (!segments.isEmpty()) {
            GpxTrekSegment s = segments.get(0);
            if (!s.getTrekPoints().isEmpty()) {
                g = (GpxTrekPoint) s.getTrekPoints().get(0);
            }
        }

        return g;
    }

    public GpxTrekSegment createSegment(long timeStart) {
        GpxTrekSegment segment = new GpxTrekSegment();
        segment.setTimeStart(timeStart);
        segments.add(segment);
        return segment;
    }

    public void closeSegment(long timeEnd, boolean pause) {
        // The pause flag is set even when there is no open segment to close.
        this.pause = pause;
        GpxTrekSegment last = getLastSegment();
        if (last != null && !last.isClosed()) {
            last.setTimeEnd(timeEnd);
        }
    }

    /**
     * Returns the point count of the open last segment after the add, or 0 when there is no
     * segment or the last one is closed, in which case the point is dropped.
     */
    public int addGpxPoint(GpxTrekPoint point) {
        GpxTrekSegment last = getLastSegment();
        if (last != null && !last.isClosed()) {
            last.addPoint(point);
            return last.getTrekPoints().size();
        } else {
            return 0;
        }
    }

    public boolean isPaused() {
        return pause;
    }

    public HashMap<Long, Location> getPois() {
        return pois;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        HashMap<Long, Object[]> stored = new HashMap<>();
        for (Map.Entry<Long, Location> e : pois.entrySet()) {
            // A null POI value stays null; any other becomes an eight-element array holding
            // provider, time, latitude, longitude, altitude, accuracy, speed and bearing.
            stored.put(e.getKey(), e.getValue() == null ? null : poiToFields(e.getValue()));
        }
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("pause", pause);
        fields.put("pois", stored);
        fields.put("segments", segments);
        out.writeFields();
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();
        pause = fields.get("pause", false);
        // If the stream has no segments field, segments is left null, while pois is always rebuilt
        // as a new map.
        segments = (ArrayList<GpxTrekSegment>) fields.get("segments", null);
        pois = new HashMap<>();
        HashMap<?, ?> stored = (HashMap<?, ?>) fields.get("pois", null);
        if (stored != null) {
            for (Map.Entry<?, ?> e : stored.entrySet()) {
                Object v = e.getValue();
                // A value is accepted either as an array written by writeObject or as a Location;
                // a null value fails the instanceof test and is stored as null.
                pois.put((Long) e.getKey(), v instanceof Object[] ? fieldsToPoi((Object[]) v) : (Location) v);
            }
        }
    }

    private static Object[] poiToFields(Location l) {
        // An optional part is null when its has-flag is unset; fieldsToPoi depends on these exact
        // indexes and boxed types, Double for altitude and Float for accuracy, speed and bearing.
        return new Object[]{l.getProvider(), l.getTime(), l.getLatitude(), l.getLongitude(),
                l.hasAltitude() ? l.getAltitude() : null, l.hasAccuracy() ? l.getAccuracy() : null,
                l.hasSpeed() ? l.getSpeed() : null, l.hasBearing() ? l.getBearing() : null};
    }

    private static Location fieldsToPoi(Object[] f) {
        Location l = new Location((String) f[0]);
        l.setTime((Long) f[1]);
        l.setLatitude((Double) f[2]);
        l.setLongitude((Double) f[3]);
        if (f[4] != null) l.setAltitude((Double) f[4]);
        if (f[5] != null) l.setAccuracy((Float) f[5]);
        if (f[6] != null) l.setSpeed((Float) f[6]);
        if (f[7] != null) l.setBearing((Float) f[7]);
        return l;
    }

    public void addPoi(Long time, Location location) {
        this.pois.put(time, location);
    }

    public boolean hasAnyLocationUpdate() {
        boolean retval = false;
        for (GpxTrekSegment seg : segments) {
            if (!seg.getTrekPoints().isEmpty()) {
                retval = true;
                break;
            }
        }
        return retval;
    }
}
