/*
 * When invoked with a dialog, it opens a second Anko alert on the fragment's activity. If the
 * fragment has no activity, nothing is shown.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import cz.jalmevel.BaseApp

import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.recording.RecordingManager

import org.jetbrains.anko.alert

internal class StopDialogPrompt(private val dialogBuilder: StopDialogBuilder) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        dialogBuilder.fragment.activity?.alert {
            // The positive button only dismisses this alert and leaves recording running.
            positiveButton(R.string.dialog_neutral) { alertDialog -> alertDialog.cancel() }
            // The negative button does the stopping: it ends recording through RecordingManager,
            // then resets the mid-button icon, the location icons and the drawn path.
            negativeButton(R.string.dialog_cancel) {
                RecordingManager.stopRecording(BaseApp.getContext())
                dialogBuilder.fragment.resetMidButtonIcon()
                dialogBuilder.fragment.resetMyLocationIcons()

                // clear recorded path
                dialogBuilder.fragment.resetRecordedPath()
            }
        }?.show()
    }

}
