/*
 * Builds the end-of-recording dialog with the given EditText as its custom view. OK stops and
 * saves under the typed name, or under the current date string if the name is blank. Delete opens
 * a second confirmation, which stops the recording through RecordingManager and resets the
 * fragment's icons and path.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface
import android.widget.EditText

import cz.jalmevel.BaseApp

import de.dalrodex.library.R
import de.dalrodex.library.recording.RecordingManager
import de.dalrodex.library.utils.DateTimeUtil

import java.util.Date

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert

internal class StopRecordingDialog(private val fragment: BaseMapFragment, private val editText: EditText) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.title = fragment.getString(R.string.title_stop_dialog)
        builder.positiveButton(R.string.dialog_ok_name) {
            val name: String
            // Whitespace-only input counts as blank, so it also falls back to the date-based name.
            if (!editText.text.toString().isBlank()) {
                name = editText.text.toString()
            } else {
                name = DateTimeUtil.dateToString(Date(), false)
            }
            fragment.stopRecordingAndSave(name)
        }
        builder.negativeButton(R.string.delete_record) {
            fragment.activity?.alert {
                positiveButton(R.string.dialog_neutral) { it.cancel() }
                // In this inner dialog the negative button performs the reset, and the positive
                // one only dismisses.
                negativeButton(R.string.dialog_cancel) {
                    RecordingManager.stopRecording(BaseApp.getContext())
                    fragment.resetMidButtonIcon()
                    fragment.resetMyLocationIcons()
                    fragment.resetRecordedPath()
                }
            }?.show()
        }
        builder.customView = editText
    }
}
