/*
 * Acts as a pass-through launch screen that starts the dashboard and finishes at once, leaving
 * nothing behind.
 */
package de.dalrodex.library

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SplashscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DashboardActivity.start(this)
        finish()
    }

}
