/*
 * Stores a list of integer ids as one comma-joined string under purchasedGuides in the DEBUG
 * preferences, and parses it back into the in-memory purchases cache.
 */
package de.dalrodex.library.utils

import cz.jalmevel.BaseApp

object SharedPrefsHelper {

    var purchases: MutableList<Int>? = null

    fun setDebugPurchases(list: List<Int>) {
        val store = BaseApp.getContext().getSharedPreferences("DEBUG", 0)

        val strBuilder = StringBuilder()
        for ((index, guideId) in list.withIndex()) {
            strBuilder.append(guideId)
            if (index != list.size - 1) {
                strBuilder.append(",")
            }
        }
        store.edit().putString("purchasedGuides", strBuilder.toString()).apply()
    }

    fun getDebugPurchases(): List<Int> {
        // The cache is filled only on the first read; setDebugPurchases writes storage but leaves
        // purchases as it is. Blank or non-numeric tokens are skipped.
        if (purchases == null) {
            val store = BaseApp.getContext().getSharedPreferences("DEBUG", 0)

            val arr = store.getString("purchasedGuides", "")?.split(",")
            purchases = mutableListOf()
            arr?.forEach {
                try {
                    if (it.isNotBlank()) {
                        purchases?.add(it.toInt())
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return purchases!!
    }

}
