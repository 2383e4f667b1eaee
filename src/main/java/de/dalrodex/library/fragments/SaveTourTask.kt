/*
 * Saves the recorded track under the given name on the calling thread, then posts the saved-tour
 * alert to the UI thread.
 */
package de.dalrodex.library.fragments

import cz.jalmevel.BaseApp

import de.dalrodex.library.recording.RecordedTrack
import de.dalrodex.library.utils.SaveTourHelper

class SaveTourTask(internal val fragment: BaseMapFragment, private val track: RecordedTrack, private val name: String) {
    fun run() {
        val context = BaseApp.getContext()

        SaveTourHelper.saveRecordedTour(context, track, name)

        // No alert is shown if the fragment has lost its activity.
        fragment.activity?.runOnUiThread (ShowSavedTourAlert(this))
    }
}
