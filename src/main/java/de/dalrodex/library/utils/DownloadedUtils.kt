/*
 * Keeps two lists, one of downloaded tours and one of downloaded guides, as Moshi-encoded JSON
 * strings in shared preferences, each under its own key. Every read decodes the whole list, and
 * every change decodes, edits and writes the whole string back. Adding loads names from the
 * database on a background coroutine, then replaces any entry with the same id. Deleting a guide
 * also removes its rich content, then observes the guide and its tours on the UI thread, removes
 * and deletes each tour, and finishes the activity.
 */
package de.dalrodex.library.utils

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.BaseApp

import de.dalrodex.library.Application
import de.dalrodex.library.database.RotherDatabase
import de.dalrodex.library.getAppContext

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.POOL

object DownloadedUtils {

    /**
     * The Kotlin reflection factory lets Moshi build adapters for the DowGuide and DowTour data
     * classes, which both JSON helpers below rely on.
     */
    var moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    fun isTourAlreadyDownlaoded(tourId: Int): Boolean {
        // Decodes the full stored list on each call; an id that is not stored gives false.
        return getDownloadedTours().filter { it.tourId == tourId  }.isNotEmpty()
    }

    fun getDownloadedTours(): MutableList<DowTour> {
        val context = BaseApp.getContext()
        val sp = context.getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        // A missing key becomes an empty string, and blank text returns a new empty list without
        // calling Moshi.
        val jsoned =  sp.getString(DOWNLOADED_T, "") ?: ""
        if (jsoned.isBlank())
            return arrayListOf()
        return getJsonAsList(jsoned)
    }

   fun deleteTourFromDownloaded(id: Int) {
       val list = getDownloadedTours()
       // Every entry with this id is dropped, duplicates included; the list is written back only
       // after DeleteHelper.deleteTour returns.
       list.removeAll { it.tourId == id }
       val sp = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
       DeleteHelper.deleteTour(id, false)
       sp.edit().putString(DOWNLOADED_T, getListAsJson(list)).apply()
    }


    fun isGuideAlreadyDownlaoded(guideId: Int): Boolean {
        return getDownloadedGuides().filter { it.guideId == guideId  }.isNotEmpty()
    }

    fun getDownloadedGuides(): MutableList<DowGuide> {
        val context = BaseApp.getContext()
        val sp = context.getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val jsoned = sp.getString(DOWNLOADED_G, "") ?: ""
        if (jsoned.isBlank())
            return arrayListOf()
        return getJsonAsList(jsoned)
    }

    fun deleteGuideFromDownloaded(guideId: Int, f: FragmentActivity) {
        val list = getDownloadedGuides()
        list.removeAll { it.guideId == guideId }
        val sp = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        sp.edit().putString(DOWNLOADED_G, getListAsJson(list)).apply()
        // Drops the guide's rich content, then removes and deletes its tours before closing the activity
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            Application.DB.richContentDao().deleteAllForGuide(guideId)
            val liveGuide = RotherDatabase.getDatabase(this@DownloadedUtils.getAppContext())?.guideDao()?.load(guideId)
            // LiveData is observed on the main thread only.
            f.runOnUiThread { liveGuide?.observe(f, Observer { data ->
                data?.let { _ ->
                    RotherDatabase.getDatabase(this@DownloadedUtils.getAppContext())?.tourDao()?.loadAll(guideId)?.observe(f, Observer { data ->
                        val downloadedTours = getDownloadedTours()
                        // The tour list is read fresh when the guide's tours arrive, each of those
                        // tours is removed from it, and each is deleted on its own coroutine. The
                        // activity finishes right after the list is saved and does not wait for
                        // those deletions.
                        data?.forEach { data ->
                            downloadedTours.removeAll { it.tourId == data.id }
                            GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
                                DeleteHelper.deleteTour(data.id, false)
                            }
                        }
                        sp.edit().putString(DOWNLOADED_T, getListAsJson(downloadedTours)).apply()
                        f.finish()
                    })
                }
            }) }

        }
    }

    fun addTourDownloaded(tourId: Int) {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            val tour = Application.DB.tourDao().loadSync(tourId)
            // If the tour is not found, guide id 0 is looked up and the tour name is stored as an
            // empty string.
            val guide = Application.DB.guideDao().loadSync(tour?.guideId ?: 0)
            val dow = DowTour(tour?.name ?: "", guide.name, tourId)
            saveToPrefs(dow)
        }
    }

    fun addGuideDownloaded(guideId: Int, added: () -> Unit) {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            val guide = Application.DB.guideDao().loadSync(guideId)
            val dow = DowGuide(guide.name, guide.elementsNr, guideId)
            saveToPrefs(dow)
            // The callback runs on the pool coroutine after the entry is queued for saving, not on
            // the main thread.
            added()
        }
    }

    /**
     * Synchronized on the object, so the add coroutines run this read-modify-write one at a time
     * and do not overwrite each other's entries.
     */
    @Synchronized
    private fun saveToPrefs(tour: DowTour) {
        val context = BaseApp.getContext()
        val sp = context.getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val jsoned =  sp.getString(DOWNLOADED_T, "") ?: ""
        val list = if (jsoned.isBlank())
                arrayListOf<DowTour>()
            else
                getJsonAsList<DowTour>(jsoned)
        // Removing the same id first makes a re-add replace the entry and move it to the end, e.g.
        // [1, 2] plus a new tour 1 gives [2, 1].
        list.removeAll { it.tourId == tour.tourId }
        list.add(tour)
        sp.edit().putString(DOWNLOADED_T, getListAsJson(list)).apply()
    }
    @Synchronized
    private fun saveToPrefs(guide: DowGuide) {
        val context = BaseApp.getContext()
        val sp = context.getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val jsoned = sp.getString(DOWNLOADED_G, "") ?: ""
        val list = if (jsoned.isBlank())
            arrayListOf<DowGuide>()
        else
            getJsonAsList<DowGuide>(jsoned)
        list.removeAll { it.guideId == guide.guideId }
        list.add(guide)
        sp.edit().putString(DOWNLOADED_G, getListAsJson(list)).apply()
    }

    /**
     * Builds the List<T> type from the reified element class; if no adapter comes back, the result
     * is an empty string, which the readers treat as an empty list.
     */
    private inline fun <reified T> getListAsJson(list: List<T>): String {
        val type = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter: JsonAdapter<List<T>>? = moshi.adapter(type)
        return adapter?.toJson(list) ?: ""
    }

    /**
     * Blank input or a null decode result both give an empty mutable list.
     */
    private inline fun <reified T> getJsonAsList(json: String): MutableList<T> {
        if (json.isBlank())
            return arrayListOf()

        val type = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter: JsonAdapter<MutableList<T>>? = moshi.adapter(type)
        return adapter?.fromJson(json) ?: arrayListOf()
    }
    data class DowGuide(val guideName: String, val toursCount: Int, val guideId: Int)
    data class DowTour(val tourName: String, val guideName: String, val tourId: Int)
    /**
     * Preference keys for the guide list and the tour list; every read and write above uses them.
     */
    val DOWNLOADED_G = "downloaded_guides_list"
    val DOWNLOADED_T = "downloaded_tours_list"
}
