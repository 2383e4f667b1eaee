/*
 * Positive handler of the too-short-tour alert; cancels the dialog without touching the recording.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import kotlin.jvm.functions.Function1

object TourTooShortNeutral : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.cancel()
    }
}
