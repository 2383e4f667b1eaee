/*
 * Stores app settings in two private SharedPreferences files reached through BaseApp's context.
 * The user name, password and voucher collection ids go to the persistent file, and last-download
 * timestamps go to the other file. deleteAll wipes only the non-persistent file, so login data and
 * voucher ids survive it. Id lists are kept as JSON text through the shared Moshi instance, and
 * timestamps are kept as a Long under a key for each model type.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import cz.jalmevel.BaseApp
import java.util.Date

object ConfigUtils {

    val PREFS_FILENAME = "cz.jalmevel.Rother.PREFERENCES"
    val PREFS_FILENAME_PERSISTENT = "cz.jalmevel.Rother.PREFERENCES_PERSISTENT"

    val PASSWORD = "password"
    val USERNAME = "username"
    val VOUCHER_COLLECTION_IDS = "voucher_collections_ids"

    /**
     * Both JSON helpers use this instance, so reassigning it changes how id lists are encoded and
     * decoded.
     */
    var moshi: Moshi = Moshi.Builder().build()

    fun setUserName(value: String) {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        prefs.edit().putString(USERNAME, value).apply()
    }

    fun getUserName(): String? {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        return prefs.getString(USERNAME, null)
    }

    fun setPassword(value: String) {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        prefs.edit().putString(PASSWORD, value).apply()
    }

    fun getPassword(): String? {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        return prefs.getString(PASSWORD, null)
    }

    fun setVouchersCollectionIds(list: List<Int>) {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        prefs.edit().putString(VOUCHER_COLLECTION_IDS, getListAsJson(list)).apply()
    }

    fun getVouchersCollectionIds(): List<Int> {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        // A missing key yields an empty string, which getJsonAsList turns into an empty list; T is
        // inferred as Int from the return type.
        return getJsonAsList(prefs.getString(VOUCHER_COLLECTION_IDS, ""))
    }

    /**
     * Returns 0 both when the type has no key and when nothing has been stored yet, so callers
     * cannot tell these cases apart.
     */
    fun getLastSuccessDownloadTime(type: FetchStrategy.ModelType): Long {
        val key = FetchStrategy.getKey(type)
        if (key != null) {
            val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            return prefs.getLong(key, 0)
        }
        return 0;
    }

    /**
     * time defaults to the current epoch milliseconds; a type without a key is not stored at all.
     */
    fun setLastSuccessDownload(type: FetchStrategy.ModelType, time: Long = Date().time) {
        val key = FetchStrategy.getKey(type)
        if (key != null) {
            val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
            val ed = prefs.edit()
            ed.putLong(key, time)
            ed.apply()
        }
    }

    fun deleteAll() {
        val prefs = BaseApp.getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // commit writes synchronously, unlike the apply calls elsewhere, so the file is already
        // cleared when this returns.
        prefs.edit().clear().commit()
    }

    /**
     * Builds a List<T> type for Moshi; with Int ids, listOf(1, 2) is encoded as [1,2].
     */
    private inline fun <reified T> getListAsJson(list: List<T>): String {
        val type = Types.newParameterizedType(MutableList::class.java, *arrayOf(T::class.java))
        val adapter = moshi.adapter<List<T>>(type)
        return adapter?.toJson(list) ?: ""
    }

    private inline fun <reified T> getJsonAsList(json: String): List<T> {
        // Blank input returns an empty list without calling Moshi, while malformed JSON is not
        // caught and throws from fromJson.
        if (json.isBlank()) return arrayListOf()

        val type = Types.newParameterizedType(MutableList::class.java, *arrayOf(T::class.java))
        val adapter = moshi.adapter<List<T>>(type)
        return adapter?.fromJson(json) ?: arrayListOf()
    }
}
