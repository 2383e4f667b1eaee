/*
 * Shows the user's tour list and, when launched with a nonzero tour id extra, opens that tour's
 * map right after it. The companion builds either the plain intent or a detail intent carrying the
 * extras read here.
 */
package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle

class MyTourenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs only on first creation, so a recreated activity does not navigate a second
        // time.
        if (savedInstanceState == null) {
            navigationController.navigateToMyToursListFragment()
            // 0 is the default meaning "no tour", so a tour with id 0 cannot be opened this way.
            val directToTourId = intent.getIntExtra(EXTRA_TOUR_ID, 0)
            if (directToTourId != 0) {
                // The !! throws if an id arrives without a name; intentToDetail always sets both.
                val tourName = intent.getStringExtra(EXTRA_TOUR_NAME)!!
                navigationController.navigateToTourMap(directToTourId, tourName, true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context,
                    MyTourenActivity::class.java)
        }

        @JvmStatic
        fun intentToDetail(context: Context, tourId: Int, tourName:String): Intent {
            val intent= Intent(context,
                    MyTourenActivity::class.java)
            intent.putExtra(EXTRA_TOUR_ID,tourId)
            intent.putExtra(EXTRA_TOUR_NAME,tourName)
            return intent
        }
    }
}
