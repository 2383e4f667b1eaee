/*
 * Cancel handler for the too-short-tour alert: stops recording, then resets the fragment's mid
 * button, location icons and recorded path.
 */
package de.dalrodex.rother_touren.fragments

import android.content.DialogInterface

import cz.jalmevel.BaseApp

import de.dalrodex.rother_touren.recording.RecordingManager

import kotlin.jvm.functions.Function1

class TourTooShortCancel(private val dialog: TourTooShortDialog) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        RecordingManager.stopRecording(BaseApp.getContext())
        // The fragment comes from the dialog builder that created this handler.
        dialog.fragment.resetMidButtonIcon()
        dialog.fragment.resetMyLocationIcons()
        dialog.fragment.resetRecordedPath()
    }
}
