/*
 * Handles the saved-tour alert's OK button by cancelling the dialog it is given.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import kotlin.jvm.functions.Function1

object InformationOkAction : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.cancel()
    }
}
