/*
 * Tracks app starts and the first-start time in a private SharedPreferences file to decide when a
 * rating prompt may appear, and opens the store page for rating. addRun feeds the counters, and
 * shouldShowDialog reads them together with the showRateDialogAgain flag that setShowAgain
 * controls. reset restarts both counters.
 */
package de.dalrodex.library.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import cz.jalmevel.et_kutils.isDateBefore

import de.dalrodex.library.getAppContext

import java.util.Date

class RatingUtils {

    companion object {

        /**
         * The file name is the package name plus ".RATING_PREFS"; lazy defers opening it until
         * first use, so getAppContext must be ready by then.
         */
        private val prefsDelegate = lazy {
            getAppContext().getSharedPreferences(getAppContext().packageName + ".RATING_PREFS", Context.MODE_PRIVATE)
        }

        val prefs by prefsDelegate

        /**
         * @param afterDays should we show rating after x minimum days of usage?
         * @param afterRuns should we show rating after x minimum runs?
         * @param and should we need to satisfy BOTH runs and days?
         */
        fun shouldShowDialog(afterDays: Int, afterRuns: Int, and: Boolean): Boolean {
            // A stored false from setShowAgain overrides both thresholds.
            if (!showAgain) return false
            val runs = getRuns()
            // With no first run stored yet, the current time is used for the day check.
            val firstRun = getFirstRun() ?: Date()
            // and picks AND or OR; e.g. with afterRuns 5 and 7 runs, and false returns true
            // whatever the day check gives, while and true also needs the day check to pass.
            if (and) {
                if (runs >= afterRuns && firstRun.isDateBefore(afterDays, Date()))
                    return true
            } else {
                if (runs >= afterRuns || firstRun.isDateBefore(afterDays, Date()))
                    return true
            }
            return false
        }

        fun addRun() {
            // Increments the counter, then records the first-run time only if none is stored yet.
            prefs.edit().putInt("runs", getRuns() + 1).apply()
            saveFirstRun()
        }

        fun getRuns() = prefs.getInt("runs", 0)

        fun setShowAgain(show: Boolean) = prefs.edit().putBoolean("showRateDialogAgain", show).apply()

        private val showAgain: Boolean
            get() = prefs.getBoolean("showRateDialogAgain", true)

        fun reset() {
            // Unlike addRun, this forces the first-run time to now; the showRateDialogAgain flag
            // is left unchanged.
            saveFirstRun(true)
            prefs.edit().putInt("runs", 0).apply()
        }

        private fun saveFirstRun(force: Boolean = false) {
            if (getFirstRun() == null || force)
                prefs.edit().putLong("firstRun", Date().time).apply()
        }

        fun getFirstRun(): Date? {
            // -1 marks a value that was never stored and maps to null.
            val l = prefs.getLong("firstRun", -1)
            return if (l == -1L) null else Date(l)
        }

        fun rateAppOnStore(packageName: String = getAppContext().packageName) {
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                getAppContext().startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                getAppContext().startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

    }

}
