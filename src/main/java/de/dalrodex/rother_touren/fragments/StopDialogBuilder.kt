/*
 * Builds the stop-recording alert: a title, an OK button and a neutral-labelled negative button,
 * with the caller's EditText as the dialog body.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface
import android.widget.EditText

import de.dalrodex.rother_touren.R

import kotlin.jvm.functions.Function1

import org.jetbrains.anko.AlertBuilder

class StopDialogBuilder(val fragment: BaseMapFragment, val editText: EditText) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val title = fragment.getString(R.string.title_stop_dialog)
        builder.title = title
        // Both button actions receive this builder, and through it the fragment and the EditText.
        builder.positiveButton(R.string.dialog_ok_name, StopDialogOkAction(this))
        builder.negativeButton(R.string.dialog_neutral, StopDialogNeutralAction(this))
        builder.customView = editText
    }
}
