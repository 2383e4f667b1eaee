package de.dalrodex.rother_touren.recording;

import android.location.Location;

import de.dalrodex.rother_touren.recording.gpx.Gpx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Track made of segments split by pauses, plus POI positions keyed by id.
 */
public class RecordedTrack implements Serializable {

    private HashMap<Long, Location> pois = new HashMap<>();
    private boolean pause;
    public ArrayList<Gpx.GpxTrekSegment> segments = new ArrayList<>();

    /**
     * An open segment counts up to now, so repeated calls grow while recording.
     */
    public long getTotalDuration()
    {
        long totalDuration = 0;

        for(Gpx.GpxTrekSegment segment : segments)
        {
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

        // Milliseconds to whole seconds, truncated: 2999 ms gives 2.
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

        // Distance is truncated to a whole number.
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

    /**
     * Only an open last segment gets an end time; the pause flag is set either way.
     */
    public void closeSegment(long now, final boolean pause)
    {
        this.pause = pause;

        final Gpx.GpxTrekSegment segment = getLastSegment();
        if(segment != null && !segment.isClosed())
        {
            segment.setTimeEnd(now);
        }
    }

    /**
     * Points are dropped when there is no open segment, e.g. while paused; returns 0 then.
     */
    public int addGpxPoint(final Gpx.GpxTrekPoint p) {
        final Gpx.GpxTrekSegment segment = getLastSegment();
        int locationsInLastSegment = 0;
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
        return pois;
    }

    public void addPoi(final Long poiId, final Location poiPosition)
    {
        pois.put(poiId, poiPosition);
    }

    public boolean hasAnyLocationUpdate()
    {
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
