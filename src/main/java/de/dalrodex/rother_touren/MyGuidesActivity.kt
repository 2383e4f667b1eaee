/*
 * Shows the user's own guides by reusing the guides screen.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.content.Intent
import android.os.Bundle

class MyGuidesActivity : GuidesActivity() {
    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, MyGuidesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start the parent has already navigated to the guides list, so this navigation
        // follows it.
        if (savedInstanceState == null) {
            navigationController.navigateToMyGuidesListFragment()
        }
    }
}
