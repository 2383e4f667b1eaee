/*
 * Hosts the settings screen, showing the settings fragment through the navigation controller on
 * first creation only.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.content.Intent
import android.os.Bundle

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped on recreation so the restored fragment is not added twice.
        if (savedInstanceState == null) {
            navigationController.navigateToSettingsFragment()
        }

    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }



}
