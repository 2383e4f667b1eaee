/*
 * Screen that shows the guide list and can be limited to one group passed in the Intent. The
 * navigation controller places the list fragment only on a fresh start; after recreation the
 * restored fragment is kept.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle

import de.dalrodex.library.livedata.Logger

open class GuidesActivity : BaseActivity() {
    override fun getTitleRes(): Int = R.string.title_guides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is null when the screen was opened with the one-argument intent().
        val group = intent.getStringExtra("BUNDLE_GUIDE_GROUP")

        // A non-null state means the fragment was restored, and adding it again would stack a
        // second list.
        if (savedInstanceState == null) {
            navigationController.navigateToGuidesListFragment(withBackstack = false, group = group)
        }

    }

    /**
     * Both memory callbacks only log a message and free nothing.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Logger.logDebug("Glide.get(this).onLowMemory()")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger.logDebug("Glide.get(this).trimMemory(level)")
    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, GuidesActivity::class.java)
        }

        fun intent(context: Context, group: String): Intent {
            val intent = Intent(context, GuidesActivity::class.java)
            intent.putExtra("BUNDLE_GUIDE_GROUP", group)
            return intent
        }
    }

}
