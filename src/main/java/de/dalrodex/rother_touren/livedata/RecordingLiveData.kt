/*
 * Publishes the current RecordedTour and keeps it in step with the recording. While it is
 * observed, it starts from the tour stored in the recording file and subscribes to the recording
 * state and location listeners. It unsubscribes when no observer is left. Location updates replace
 * the value with the next tour, and state changes pause, continue or reset it.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.LiveData
import android.content.Context
import android.location.Location
import cz.jalmevel.BaseApp
import de.dalrodex.rother_touren.recording.Listeners
import de.dalrodex.rother_touren.recording.RecordingFileHelper
import de.dalrodex.rother_touren.recording.RecordingManager

class RecordingLiveData(val context: Context = BaseApp.getContext()) : LiveData<RecordedTour>(),
    Listeners.RecordingStateListener,
    Listeners.RecordingLocationChangeListener {


    override fun onActive() {
        Logger.logDebug("RecordingLiveData::onActive()")
        val track = RecordingFileHelper.readRecordingFile(context)
        // Each activation reloads from the file and replaces whatever tour was held before.
        value = RecordedTour.createNewFromRecordedTrack(track)
        Listeners.addRecordingLocationChangeListener(this)
        Listeners.addRecordingStateListener(this)
    }

    override fun onInactive() {
        Logger.logDebug("RecordingLiveData::onInactive()")
        Listeners.removeRecordingLocationChangeListener(this)
        Listeners.removeRecordingStateListener(this)
    }

    override fun onRecordingStateChanged() {
        Logger.logDebug("RecordingLiveData::onRecordingStateChanged()")
        if (RecordingManager.isRecordingInProgress() && RecordingManager.isRecordingInPause()) {
            // These calls change the current tour in place. recordingReset returns a new tour,
            // which replaces value.
            value?.recordingPaused()
        } else if (RecordingManager.isRecordingInProgress()) {
            value?.recordingContinued()
        } else {
            value = value?.recordingReset()
        }
    }

    override fun onRecordingLocationChanged(location: Location?, firstPoint: Boolean) {
        Logger.logDebug("RecordingLiveData::onRecordingLocationChanged()")
        // Assigning value uses setValue, so this must be called on the main thread; a null value
        // stays null.
        value = value?.cloneFromNewLocation(location, firstPoint)
    }

    fun reset() {
        value = RecordedTour()
    }
}
