/*
 * Dialog button handler that stops recording through RecordingManager with the application
 * context. It then resets the fragment's middle button, location icons and recorded path.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface

import cz.jalmevel.BaseApp

import de.dalrodex.library.recording.RecordingManager

internal class StopRecordingAction(private val fragment: BaseMapFragment) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        RecordingManager.stopRecording(BaseApp.getContext())
        fragment.resetMidButtonIcon()
        fragment.resetMyLocationIcons()
        fragment.resetRecordedPath()
    }

}
