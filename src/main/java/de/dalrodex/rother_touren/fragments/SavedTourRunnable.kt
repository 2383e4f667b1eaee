/*
 * Shows the saved-tour alert on the UI thread, or nothing when the fragment has no activity.
 */
package de.dalrodex.rother_touren.fragments

import org.jetbrains.anko.alert

class SavedTourRunnable(val task: SaveTourTask) : Runnable {
    override fun run() {
        task.fragment.activity?.let { theActivity ->
            theActivity.alert(SavedTourDialogBuilder(this)).show()
        }

    }

}
