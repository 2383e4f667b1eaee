/*
 * Runnable for the UI thread that builds and shows the saved-tour alert, doing nothing when the
 * fragment has no activity.
 */
package de.dalrodex.library.fragments

import org.jetbrains.anko.alert

internal class ShowSavedTourAlert(private val task: SaveTourTask) : Runnable {
    override fun run() {
        val activity = task.fragment.activity

        activity?.alert {
            SavedTourAlert(task.fragment).invoke(this)
        }?.show()
    }

}
