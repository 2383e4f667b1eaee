/*
 * Fills an alert builder warning that the tour is too short. Its positive button, labelled with
 * the neutral text, only cancels the dialog, while the cancel-labelled negative button stops
 * recording and resets the map's recording display.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface

import de.dalrodex.library.R

import org.jetbrains.anko.AlertBuilder

internal class TourTooShortAlert(private val fragment: BaseMapFragment) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        with (p1) {
            setTitle(fragment.getString(R.string.title_tour_to_short))
            setMessage(fragment.getString(R.string.tour_to_short_message))
            positiveButton(R.string.dialog_neutral, NeutralCancelAction)
            negativeButton(R.string.dialog_cancel, StopRecordingAction(fragment))
        }
    }

}
