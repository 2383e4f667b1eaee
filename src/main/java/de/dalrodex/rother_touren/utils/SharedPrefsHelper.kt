/*
 * Saves a list of integer IDs as one comma-joined string in private "DEBUG" preferences and reads
 * it back, caching the parsed list after the first read.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context

import cz.jalmevel.BaseApp

object SharedPrefsHelper {

    var purchases : MutableList<Int>? = null

    fun setDebugPurchases(list : List<Int>) {
        val sharedPref = BaseApp.getContext().getSharedPreferences("DEBUG", Context.MODE_PRIVATE)
        var i = 0
        val sb = StringBuilder()
        for (g in list) {
            sb.append(g)
            // Commas go only between entries, so [3, 7] is stored as "3,7".
            if (i != list.size-1) sb.append(",")
            i++
        }
        sharedPref.edit().putString("purchasedGuides", sb.toString()).apply()

    }



    fun getDebugPurchases() : List<Int> {
        if (purchases == null) {
            val sharedPref = BaseApp.getContext().getSharedPreferences("DEBUG", Context.MODE_PRIVATE)
            val list = sharedPref.getString("purchasedGuides", "").split(",")
            purchases = mutableListOf<Int>()
            for (k in list) {
                try {
                    // Blank pieces and unparsable entries are skipped, so a missing key yields an
                    // empty list.
                    if (!k.isBlank()) purchases!!.add(k.toInt())
                } catch (ex: Exception) {}
            }
        }
        return purchases!!
    }
}
