/*
 * Stores the ids of marked tours as a string set in a private preferences file. Each change reads
 * the stored set, copies it, edits the copy and writes it back synchronously.
 */
package de.dalrodex.library.utils

import android.content.Context
import android.content.SharedPreferences

import cz.jalmevel.BaseApp

object MarkedToursUtils {

    /**
     * The preferences file is opened on first use.
     */
    val prefs: SharedPreferences by lazy {
        BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
    }

    private fun getMarkedSet(): HashSet<String> {
        // The set from getStringSet must not be modified, so a copy is edited; missing data yields
        // an empty set.
        return HashSet(prefs.getStringSet(MARKED_T, LinkedHashSet()) ?: LinkedHashSet())
    }

    fun addTourToMarked(tourId: Int) {
        val l = getMarkedSet().apply {
            // Ids are stored as decimal strings, so 42 is saved as "42".
            this.add(tourId.toString())
        }
        // commit() writes to disk before returning.
        prefs.edit()
            .putStringSet(MARKED_T, l)
            .commit()
    }

    fun removeTourFromMarked(tourId: Int) {
        val l = getMarkedSet().apply {
            this.remove(tourId.toString())
        }

        prefs.edit()
            .putStringSet(MARKED_T, l)
            .commit()
    }


    fun isTourMarked(tourId: Int): Boolean {
        getMarkedSet().apply {
            return this.contains(tourId.toString())
        }
    }
}
