/*
 * A process-wide registry of two listener lists, one for recording state and one for recording
 * location, held in static fields and guarded by the class lock through the synchronized add,
 * remove and fire methods. State changes are delivered by posting one Runnable per listener to
 * BaseApp's handler, while location changes are delivered directly on the calling thread. add
 * checks contains first, so a listener registered twice is notified only once.
 */
package de.dalrodex.library.recording;

import android.location.Location;

import cz.jalmevel.BaseApp;

import de.dalrodex.library.livedata.Logger;

import java.util.ArrayList;
import java.util.List;

public class Listeners {
    //#region STATE
    public static final List<RecordingStateListener> recordingStateListeners = new ArrayList<>();

    public static synchronized void addRecordingStateListener(RecordingStateListener listener) {
        if (!recordingStateListeners.contains(listener)) {
            recordingStateListeners.add(listener);
        }
    }

    public static synchronized void removeRecordingStateListener(RecordingStateListener listener) {
        recordingStateListeners.remove(listener);
    }

    public static synchronized void fireRecordingStateListenerChanged() {

        for (RecordingStateListener stateListener : recordingStateListeners) {

            // The listener is copied to a final local so that the anonymous Runnable can capture
            // it.
            final RecordingStateListener listener = stateListener;

            // Posting defers each callback until the handler runs it, after this method has
            // returned and outside the class lock; a listener removed in the meantime is still
            // called, because the Runnable holds it.
            BaseApp.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordingStateChanged();
                }
            });
        }
    }

    //#endregion STATE

    //#region LOCATION

    public static final List<RecordingLocationChangeListener> recordingLocationChangeListeners = new ArrayList<>();

    public static synchronized void addRecordingLocationChangeListener(RecordingLocationChangeListener listener) {
        if (!recordingLocationChangeListeners.contains(listener)) {
            recordingLocationChangeListeners.add(listener);

            Logger.INSTANCE.logDebug("addRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");
        } else {
            Logger.INSTANCE.logDebug("not addRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");
        }
    }

    public static synchronized void removeRecordingLocationChangeListener(RecordingLocationChangeListener listener) {
        Logger.INSTANCE.logDebug("removeRecordingLocationChangeListener: " + listener.toString(), "ETERNAL_REC");

        recordingLocationChangeListeners.remove(listener);
    }

    public static synchronized void fireRecordingLocationChangeListenerChanged(Location location, boolean isNewTrackpoint) {

        // The current count is logged under the ETERNAL_REC tag, even when the list is empty.
        Logger.INSTANCE.logDebug("recordingLocationChangeListeners: " + recordingLocationChangeListeners.size(), "ETERNAL_REC");

        for (RecordingLocationChangeListener locationChangeListener : recordingLocationChangeListeners) {
            // Runs synchronously while the class lock is held, so a slow listener blocks every
            // other add, remove or fire on this class until it returns.
            locationChangeListener.onRecordingLocationChanged(location, isNewTrackpoint);
        }
    }

    //#endregion LOCATION

    //#region INTERFACES

    public interface RecordingStateListener {
        void onRecordingStateChanged();
    }

    public interface RecordingLocationChangeListener {
        void onRecordingLocationChanged(Location locationRaw, boolean isNewTrackpoint);
    }

    //#endregion INTERFACES

}
