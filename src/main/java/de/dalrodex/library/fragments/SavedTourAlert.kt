/*
 * Fills an Anko alert builder with the information title, the tour-saved message and an OK button
 * that cancels the dialog. ShowSavedTourAlert applies it when showing the alert.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface

import de.dalrodex.library.R

import org.jetbrains.anko.AlertBuilder

internal class SavedTourAlert(private val fragment: BaseMapFragment) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        with (p1) {
            setTitle(fragment.getString(R.string.information))
            setMessage(fragment.getString(R.string.tour_saved_message))
            positiveButton(fragment.getString(R.string.ok), OkCancelAction)
        }
    }

}
