/*
 * Fills in the saved-tour alert with a title, a message and an OK button, reading each text from
 * the fragment reached through the runnable and its task.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import de.dalrodex.rother_touren.R

import kotlin.jvm.functions.Function1

import org.jetbrains.anko.AlertBuilder

class SavedTourDialogBuilder(private val runnable: SavedTourRunnable) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val fragment = runnable.task.fragment
        val title = fragment.getString(R.string.information)
        builder.title = title
        val message = fragment.getString(R.string.tour_saved_message)
        builder.message = message
        val okText = fragment.getString(R.string.ok)
        // The OK button only cancels the dialog, through InformationOkAction.
        builder.positiveButton(okText, InformationOkAction)
    }
}
