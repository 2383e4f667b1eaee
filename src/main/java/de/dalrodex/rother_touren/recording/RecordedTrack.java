/*
 * In-memory recorded tour: a list of GPX segments, the last of which may still be open, plus POI
 * positions keyed by id and a flag telling whether the last close was a pause. Points go only into
 * an open last segment, so after a close further points are dropped until a new segment is
 * created. Totals are summed over all segments, and custom serialization turns the POI Locations
 * into plain arrays.
 */
package de.dalrodex.rother_touren.recording;

import android.location.Location;

import de.dalrodex.rother_touren.recording.gpx.Gpx;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordedTrack implements Serializable {

    private HashMap<Long, Location> pois = new HashMap<>();
    /**
     * Every closeSegment call sets this flag and clear resets it; creating a segment leaves it
     * unchanged.
     */
    private boolean pause;
    public ArrayList<Gpx.GpxTrekSegment> segments = new ArrayList<>();

    public long getTotalDuration()
    {
        long totalDuration = 0;

        for(Gpx.GpxTrekSegment segment : segments)
        {
            // An open segment counts up to the current time: a closed one of 61500 ms plus an open
            // one started 1200 ms ago sums to 62700, returned as 62 after the truncating division.
            if(segment.isClosed())
            {
                totalDuration += segment.getDuration();
            }
            else
            {
                // segment se nezavrel, ziskam aktualni cas a vypocitam si aktualni delku
                totalDuration += (System.currentTimeMillis() - segment.getTimeStart());
            }
        }

        return (totalDuration/1000); // vratim v sekundach
    }

    public double getTotalDistance()
    {
        double totalDistance = 0;

        for(Gpx.GpxTrekSegment segment : segments)
        {
            totalDistance += segment.getDistance();
        }

        return totalDistance;
    }


    public Gpx createGpx()
    {
        final Gpx gpx = new Gpx();
        gpx.addTrek(new Gpx.GpxTrek());

        for(Gpx.GpxTrekSegment segment : segments)
        {
            gpx.addTrekSegment(segment);
        }

        // The distance is truncated to whole units, so 1234.9 becomes 1234.
        gpx.setDistance((long)getTotalDistance());
        gpx.setDuration(getTotalDuration());

        return gpx;
    }


    public void clear()
    {
        pois.clear();
        segments.clear();
        pause = false;
    }

    public Gpx.GpxTrekSegment getLastSegment()
    {
        // Returns null when no segment exists yet, which turns closeSegment and addGpxPoint into
        // no-ops.
        return !segments.isEmpty() ? segments.get(segments.size() - 1) : null;
    }

    public Gpx.GpxTrekPoint getFirstPoint()
    {
        if(!segments.isEmpty())
        {
            final Gpx.GpxTrekSegment segment = segments.get(0);
            if(!segment.getTrekPoints().isEmpty())
            {
                return segment.getTrekPoints().get(0);
            }
        }
        return null;
    }

    public Gpx.GpxTrekSegment createSegment(long now)
    {
        final Gpx.GpxTrekSegment segment = new Gpx.GpxTrekSegment();
        segment.setTimeStart(now);
        segments.add(segment);
        return segment;
    }

    public void closeSegment(long now, final boolean pause)
    {
        this.pause = pause;

        final Gpx.GpxTrekSegment segment = getLastSegment();
        // Only an open last segment gets an end time, so a second close keeps the first end time
        // while the pause flag is still updated.
        if(segment != null && !segment.isClosed())
        {
            segment.setTimeEnd(now);
        }
    }

    public int addGpxPoint(final Gpx.GpxTrekPoint p) {
        final Gpx.GpxTrekSegment segment = getLastSegment();
        int locationsInLastSegment = 0;
        // The result is the last segment's point count after the add, or 0 when the point was
        // dropped because no segment is open.
        if( segment != null && !segment.isClosed() )
        {
            segment.addPoint(p);
            locationsInLastSegment = segment.getTrekPoints().size();
        }
        return locationsInLastSegment;
    }

    public boolean isPaused()
    {
        return pause;
    }

    // podrobne info o jednotlivych POI v ramci trasy
    public HashMap<Long, Location> getPois()
    {
        // Returns the live map, so changes made by the caller change the track.
        return pois;
    }

    public void addPoi(final Long poiId, final Location poiPosition)
    {
        pois.put(poiId, poiPosition);
    }

    /**
     * Writes each POI as an array of provider, latitude, longitude, altitude or null, time, and
     * accuracy or null, so only standard types reach the stream; readObject relies on exactly this
     * index order.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException
    {
        final HashMap<Long, Object[]> positions = new HashMap<>();
        for(Map.Entry<Long, Location> entry : pois.entrySet())
        {
            final Location l = entry.getValue();
            positions.put(entry.getKey(), l == null ? null : new Object[]{
                    l.getProvider(), l.getLatitude(), l.getLongitude(),
                    l.hasAltitude() ? Double.valueOf(l.getAltitude()) : null,
                    l.getTime(),
                    l.hasAccuracy() ? Float.valueOf(l.getAccuracy()) : null});
        }
        final ObjectOutputStream.PutField fields = out.putFields();
        fields.put("pois", positions);
        fields.put("pause", pause);
        fields.put("segments", segments);
        out.writeFields();
    }

    @SuppressWarnings("unchecked")
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        final ObjectInputStream.GetField fields = in.readFields();
        // Fields missing from the stream read as false and null.
        pause = fields.get("pause", false);
        segments = (ArrayList<Gpx.GpxTrekSegment>) fields.get("segments", null);
        pois = new HashMap<>();
        final HashMap<?, ?> stored = (HashMap<?, ?>) fields.get("pois", null);
        if(stored != null)
        {
            for(Map.Entry<?, ?> entry : stored.entrySet())
            {
                final Object[] v = (Object[]) entry.getValue();
                // A null array comes from a POI stored without a position and comes back as a null
                // Location under the same id.
                Location l = null;
                if(v != null)
                {
                    l = new Location((String) v[0]);
                    l.setLatitude((Double) v[1]);
                    l.setLongitude((Double) v[2]);
                    // Altitude and accuracy are set only when they were saved, so hasAltitude and
                    // hasAccuracy match the original Location.
                    if(v[3] != null) l.setAltitude((Double) v[3]);
                    l.setTime((Long) v[4]);
                    if(v[5] != null) l.setAccuracy((Float) v[5]);
                }
                pois.put((Long) entry.getKey(), l);
            }
        }
    }

    public boolean hasAnyLocationUpdate()
    {
        // True as soon as any segment, open or closed, holds at least one point.
        for( Gpx.GpxTrekSegment segment : segments )
        {
            if( !segment.getTrekPoints().isEmpty() )
            {
                return true;
            }
        }
        return false;
    }
}
