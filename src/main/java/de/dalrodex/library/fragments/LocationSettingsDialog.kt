/*
 * Sets up an Anko alert builder with two buttons. Confirming opens the system location source
 * settings through the fragment, and cancelling only dismisses the dialog.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface
import android.content.Intent

import de.dalrodex.library.R

import org.jetbrains.anko.AlertBuilder

internal class LocationSettingsDialog(private val fragment: BaseMapFragment) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val yes = fragment.getString(R.string.yes)
        builder.positiveButton(yes) {
            // The settings screen is started from the fragment, so the fragment needs a host when
            // the button fires.
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            fragment.startActivity(intent)
        }
        val cancel = fragment.getString(R.string.cancel)
        builder.negativeButton(cancel) { }
    }
}
