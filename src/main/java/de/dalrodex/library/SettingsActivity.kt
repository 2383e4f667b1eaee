/*
 * Hosts the settings screen by navigating to the settings fragment, and exposes the intent that
 * launches it.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is skipped when state is restored, so the fragment is not navigated to twice.
        if (savedInstanceState==null){
            navigationController.navigateToSettingsFragment()
        }

    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context,
                    SettingsActivity::class.java)
        }
    }
}
