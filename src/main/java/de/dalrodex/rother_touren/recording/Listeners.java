/*
 * Process-wide registries of recording listeners, kept in static lists and guarded by the class
 * lock that every synchronized method here takes. State listeners are notified later: each call is
 * posted to the handler from BaseApp. Location listeners are called at once on the firing thread
 * while that lock is held. Adding a listener that is already present, by equals, keeps a single
 * entry.
 */
package de.dalrodex.rother_touren.recording;

import android.location.Location;

import cz.jalmevel.BaseApp;

import de.dalrodex.rother_touren.livedata.Logger;

import java.util.ArrayList;
import java.util.List;

public class Listeners
{
    public interface RecordingStateListener
    {
        void onRecordingStateChanged();
    }

    public interface RecordingLocationChangeListener
    {
        void onRecordingLocationChanged(final Location loc, final boolean recording);
    }

    /**
     * Static, so a registration lasts as long as the process unless the matching remove method is
     * called.
     */
    public static final List<RecordingStateListener>       recordingStateListeners    = new ArrayList<>();
    public static final List<RecordingLocationChangeListener> recordingLocationChangeListeners = new ArrayList<>();

    public synchronized static void addRecordingStateListener(final RecordingStateListener listener)
    {
        if(!recordingStateListeners.contains(listener))
        {
            recordingStateListeners.add(listener);
        }
    }

    public synchronized static void removeRecordingStateListener(final RecordingStateListener listener)
    {
        recordingStateListeners.remove(listener);
    }

    public synchronized static void fireRecordingStateListenerChanged()
    {
        for(final RecordingStateListener listener : recordingStateListeners)
        {
            // Each posted Runnable captures its listener, so a listener removed after firing can
            // still receive a call that was already posted.
            BaseApp.getHandler().post
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onRecordingStateChanged();
                    }
                }
            );
        }
    }

    public synchronized static void addRecordingLocationChangeListener(final RecordingLocationChangeListener listener)
    {
        if(!recordingLocationChangeListeners.contains(listener))
        {
            recordingLocationChangeListeners.add(listener);
            // Logs with the ETERNAL_REC tag whether the listener was added or was already present.
            Logger.INSTANCE.logDebug("addRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");
        }
        else
        {
            Logger.INSTANCE.logDebug("not addRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");
        }
    }

    public synchronized static void removeRecordingLocationChangeListener(final RecordingLocationChangeListener listener)
    {
        Logger.INSTANCE.logDebug("removeRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");
        recordingLocationChangeListeners.remove(listener);
    }

    public synchronized static void fireRecordingLocationChangeListenerChanged(final Location loc, final boolean recording)
    {
        Logger.INSTANCE.logDebug("recordingLocationChangeListeners: " + recordingLocationChangeListeners.size(), "ETERNAL_REC");
        for(final RecordingLocationChangeListener listener : recordingLocationChangeListeners)
        {
            // Listeners run in registration order; an exception from one ends the loop and reaches
            // the caller of the fire method.
            listener.onRecordingLocationChanged(loc, recording);
        }
    }
}
