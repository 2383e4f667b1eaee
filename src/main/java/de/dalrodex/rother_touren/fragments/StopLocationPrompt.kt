/*
 * Adds two buttons to an Anko alert: yes opens the system location source settings through the
 * fragment, and cancel closes the alert with no other action.
 */
package de.dalrodex.rother_touren.fragments

import android.content.Intent
import android.provider.Settings

import de.dalrodex.rother_touren.R

import org.jetbrains.anko.AlertBuilder
import android.content.DialogInterface

internal class StopLocationPrompt(private val fragment: BaseMapFragment): (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(p1: AlertBuilder<out DialogInterface>) = p1.run {

        positiveButton(fragment.getString(R.string.yes)) { fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
        negativeButton(fragment.getString(R.string.cancel)) {}

    }

}
