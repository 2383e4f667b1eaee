/*
 * Guide screen that, on a fresh start, goes on from the parent's guide list to the user's own
 * guide list, since the parent's onCreate navigates first.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle

class MyGuidesActivity : GuidesActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inherited check: on recreation the fragments are restored and no navigation is repeated.
        if (savedInstanceState == null) {
            navigationController.navigateToMyGuidesListFragment()
        }
    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, MyGuidesActivity::class.java)
        }
    }

}
