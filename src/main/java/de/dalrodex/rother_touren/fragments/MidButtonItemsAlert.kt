/*
 * Fills an Anko alert with the fragment's dialog message as title and a two-entry list, where the
 * first entry pauses or continues recording according to the paused flag and the second opens the
 * stop dialog.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import de.dalrodex.rother_touren.R

import org.jetbrains.anko.AlertBuilder

internal class MidButtonItemsAlert(private val fragment: BaseMapFragment, private val firstItem: String, private val paused: Boolean) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(p1: AlertBuilder<out DialogInterface>) = p1.run {

        title = fragment.dialogMessage
        // Index 0 is firstItem and index 1 is the stop entry, following the list order.
        items(listOf(firstItem, fragment.getString(R.string.stop))) { _, i ->
            when (i) {
                0 -> fragment.pauseOrContinueRecordingAndHandleIcons(paused)
                1 -> fragment.showStopDialog()
            }
        }
        negativeButton(R.string.dialog_neutral) { it.cancel() }

    }

}
