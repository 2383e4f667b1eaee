/*
 * Builds a list dialog with two entries and a neutral button that cancels. The first entry's label
 * is supplied by the caller and pauses or resumes recording; the second entry stops recording.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface

import de.dalrodex.library.R

import org.jetbrains.anko.AlertBuilder

internal class RecordClickDialog(private val fragment: BaseMapFragment, private val firstItem: String, private val paused: Boolean) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.title = fragment.getDialogMessage()

        val items = arrayOf(firstItem, fragment.getString(R.string.stop))
        // `which` is the tapped index into items. Index 0 passes paused on to
        // pauseOrContinueRecordingAndHandleIcons, and index 1 opens the stop dialog.
        builder.items(items.asList()) { _, which ->
            if (which == 0) {
                fragment.pauseOrContinueRecordingAndHandleIcons(paused)
            } else if (which == 1) {
                fragment.showStopDialog()
            }
        }
        builder.negativeButton(R.string.dialog_neutral) { dialog -> dialog.cancel() }
    }
}
