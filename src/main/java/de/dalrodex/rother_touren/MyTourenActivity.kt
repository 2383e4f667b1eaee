/*
 * Hosts the my-tours list screen, asking the shared navigation controller to show the list
 * fragment on first creation.
 */
package de.dalrodex.rother_touren

import android.content.Context
import android.content.Intent
import android.os.Bundle

class MyTourenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start; after recreation the existing fragment is restored, so navigating
        // again would add a second copy.
        if (savedInstanceState == null) {
            navigationController.navigateToMyToursListFragment()
        }
    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, MyTourenActivity::class.java)
        }
    }

}
