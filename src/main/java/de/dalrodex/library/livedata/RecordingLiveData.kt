/*
 * Exposes the current recorded tour as LiveData: while observed, it rebuilds the tour from the
 * recording file, then follows recording state and location callbacks, replacing the value on each
 * new location or reset.
 */
package de.dalrodex.library.livedata

import android.content.Context
import android.location.Location

import androidx.lifecycle.LiveData

import cz.jalmevel.BaseApp

import de.dalrodex.library.recording.Listeners
import de.dalrodex.library.recording.RecordingFileHelper
import de.dalrodex.library.recording.RecordingManager

class RecordingLiveData(val context: Context = BaseApp.getContext()) : LiveData<RecordedTour>(), Listeners.RecordingStateListener, Listeners.RecordingLocationChangeListener {



    override fun onActive() {
        Logger.logDebug("RecordingLiveData::onActive()")
        RecordingFileHelper.readRecordingFile(context).also {
            value = RecordedTour.createNewFromRecordedTrack(it)
        }
        Listeners.addRecordingLocationChangeListener(this);
        Listeners.addRecordingStateListener(this);
    }

    override fun onInactive() {
        Logger.logDebug("RecordingLiveData::onInactive()")
        Listeners.removeRecordingLocationChangeListener(this);
        Listeners.removeRecordingStateListener(this);
    }

    override fun onRecordingStateChanged() {
        Logger.logDebug("RecordingLiveData::onRecordingStateChanged()")
        when {
            // Pause is tested before plain progress because a paused recording also reports in
            // progress; pause and continue change the current tour in place without assigning
            // value, so observers see the change only with the next location.
            RecordingManager.isRecordingInProgress() && RecordingManager.isRecordingInPause() -> value?.recordingPaused()
            RecordingManager.isRecordingInProgress() -> value?.recordingContinued()
            else -> value = value?.recordingReset()
        }
    }

    override fun onRecordingLocationChanged(location: Location?, firstPoint: Boolean) {
        Logger.logDebug("RecordingLiveData::onRecordingLocationChanged()")
        value = value?.cloneFromNewLocation(location, firstPoint)
    }

    fun reset() {
        value = RecordedTour()
    }
}
