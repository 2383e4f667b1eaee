/*
 * Saves a recorded track under the given name, then shows a confirmation alert on the UI thread.
 */
package de.dalrodex.rother_touren.fragments

import cz.jalmevel.BaseApp

import de.dalrodex.rother_touren.recording.RecordedTrack
import de.dalrodex.rother_touren.utils.SaveTourHelper

import kotlinx.coroutines.experimental.CoroutineScope

class SaveTourTask(val fragment: BaseMapFragment, private val track: RecordedTrack, private val name: String) {
    fun saveAndShow(scope: CoroutineScope):Unit? {

        SaveTourHelper.saveRecordedTour(BaseApp.getContext(), track, name)
        // Yields null and shows nothing when the fragment has no activity, though the tour is
        // already saved.
        return fragment.activity?.runOnUiThread(SavedTourRunnable(this))
    }

}
