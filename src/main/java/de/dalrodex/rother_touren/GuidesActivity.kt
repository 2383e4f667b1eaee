/*
 * Hosts the guides list screen and opens the list fragment only on a fresh start. The low-memory
 * callbacks only log.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.content.Intent
import android.os.Bundle

import de.dalrodex.rother_touren.livedata.Logger

open class GuidesActivity : BaseActivity() {
    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, GuidesActivity::class.java)
        }
    }

    override fun getTitleRes() = R.string.title_guides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the saved state already holds the shown fragments, so navigation runs
        // only when there is no saved state.
        if (savedInstanceState == null) {
            navigationController.navigateToGuidesListFragment(showBack = false)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Only a log line is written, and nothing is trimmed here.
        Logger.logDebug("Glide.get(this).onLowMemory()")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger.logDebug("Glide.get(this).trimMemory(level)")
    }
}
