/*
 * Shows nothing itself: it starts the dashboard and finishes at once, so back does not return
 * here.
 */
package de.dalrodex.rother_touren

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class SplashscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DashboardActivity.start(this)
        finish()
    }

}
