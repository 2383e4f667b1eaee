/*
 * When the dialog is confirmed, saves the recording under the entered name, and does nothing if
 * the name is blank.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

internal class StopRecordingConfirm(private val dialogBuilder: StopDialogBuilder) : (DialogInterface) -> Unit {

    override fun invoke(p1: DialogInterface) {
        if (!dialogBuilder.editText.text.toString().isBlank()) {
            dialogBuilder.fragment.stopRecordingAndSave(dialogBuilder.editText.text.toString())
        }
    }

}
