/*
 * Stores credentials, voucher collection ids, per-type last download times and per-group download
 * flags in two private SharedPreferences files of the app context. Credentials and voucher ids go
 * to the persistent file, which deleteAll leaves untouched. Download times and flags go to the
 * other file, which deleteAll clears. Voucher ids are stored as a JSON array string written and
 * read through Moshi.
 */
package de.dalrodex.library.utils

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.BaseApp
import java.io.IOException
import java.util.Date

object ConfigUtils {
    val PREFS_FILENAME = "cz.jalmevel.Rother.PREFERENCES"
    val PREFS_FILENAME_PERSISTENT = "cz.jalmevel.Rother.PREFERENCES_PERSISTENT"
    val USERNAME = "username"
    /**
     * Key prefix; the group is appended, so group "a" uses the key "downloaded_once_a".
     */
    val DOWNLOADED_ONCE = "downloaded_once_"
    val PASSWORD = "password"
    val VOUCHER_COLLECTION_IDS = "voucher_collections_ids"

    var moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    fun setUserName(value: String) {
        val preferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        preferences.edit().putString(USERNAME, value).apply()
    }

    fun getUserName(): String? {
        val listPreferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        return listPreferences.getString(USERNAME, null)
    }


    fun setPassword(value: String) {
        val preferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        preferences.edit().putString(PASSWORD, value).apply()
    }

    fun getPassword(): String? {
        val listPreferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        return listPreferences.getString(PASSWORD, null)
    }

    fun setVouchersCollectionIds(list: List<Int>) {
        val preferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        preferences.edit().putString(VOUCHER_COLLECTION_IDS, getListAsJson(list)).apply()
    }

    fun getVouchersCollectionIds(): List<Int> {
        val listPreferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        // A missing key reads as an empty string and yields an empty list without calling Moshi.
        val ids = listPreferences.getString(VOUCHER_COLLECTION_IDS, "") ?: ""

        if(ids.isBlank()) return ArrayList()
        return getJsonAsList(ids)
    }


    /**
     * A type for which FetchStrategy gives no key, or one never stored, reads as 0.
     */
    fun getLastSuccessDownloadTime(type: FetchStrategy.ModelType): Long {
        val dateKey = FetchStrategy.getKey(type)
        val sharedPreferences = dateKey?.let { BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE).getLong(it, 0L) }

        return if (sharedPreferences == null) {
            0L
        } else {
            sharedPreferences
        }
    }


    /**
     * The time defaults to the current epoch milliseconds.
     */
    fun setLastSuccessDownload(type: FetchStrategy.ModelType, time: Long = Date().time) {
        val key = FetchStrategy.getKey(type)

        // Types without a key are not stored at all.
        if (key == null) return

        val sharedPreferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            putLong(key, time)
            apply()
        }
    }

    fun setDownloadedAtLeastOnce(group: String = "", value: Boolean = true) {
        val preferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        preferences.edit().putBoolean("${DOWNLOADED_ONCE}${group}", value).apply()
    }

    fun getDownloadedAtLeastOnce(group: String = ""): Boolean {
        val listPreferences = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        return listPreferences.getBoolean("${DOWNLOADED_ONCE}${group}", false)
    }


    fun deleteAll() {
        // commit writes synchronously, unlike the apply calls used by the setters.
        BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE).edit().clear().commit()
    }


    // Reified so Moshi gets the concrete element type
    private inline fun <reified T> getListAsJson(list: List<T>): String {
        val type = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter = moshi.adapter<List<T>>(type)
        return adapter?.toJson(list) ?: ""
    }

    @Throws(IOException::class)
    private inline fun <reified T> getJsonAsList(json: String): List<T> {
        if(json.isBlank()) return ArrayList()

        val type = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter = moshi.adapter<List<T>>(type)

        // A JSON null maps to an empty list; malformed JSON makes fromJson throw, and the
        // exception reaches the caller of getVouchersCollectionIds.
        return adapter?.fromJson(json) ?: ArrayList()
    }
}
