package de.dalrodex.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import de.dalrodex.library.fragments.MapFragment

/**
 * The free map with the recording controls; the dashboard's "map" button and the recording
 * notification open it.
 */
class MapActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.map

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, MapFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, MapActivity::class.java)
        }
    }
}
