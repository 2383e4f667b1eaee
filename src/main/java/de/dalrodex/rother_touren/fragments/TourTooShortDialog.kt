/*
 * Builds the alert shown when a tour is too short, with its title and message read from the
 * fragment and two buttons.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import de.dalrodex.rother_touren.R

import kotlin.jvm.functions.Function1

import org.jetbrains.anko.AlertBuilder

class TourTooShortDialog(val fragment: BaseMapFragment) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val title = fragment.getString(R.string.title_tour_to_short)
        builder.title = title
        val message = fragment.getString(R.string.tour_to_short_message)
        builder.message = message
        // The neutral-labelled positive button just cancels the dialog, leaving the recording
        // running.
        builder.positiveButton(R.string.dialog_neutral, TourTooShortNeutral)
        builder.negativeButton(R.string.dialog_cancel, TourTooShortCancel(this))

    }
}
