/*
 * Keeps two lightweight lists, downloaded tours and downloaded guides, as Moshi-encoded JSON
 * arrays under two keys in the app's private shared preferences. Each reader decodes the whole
 * array into a fresh mutable list, and each writer decodes, edits and re-encodes the full list.
 * Entries are added by addTourDownloaded and addGuideDownloaded, which read names from the
 * database on a background thread and pass them to the synchronized saveToPrefs overloads.
 * Deleting a guide also clears its rich content and, through LiveData observers on the UI thread,
 * drops each of its tours from the tour list before finishing the given activity.
 */
package de.dalrodex.rother_touren.utils

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.FragmentActivity

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import cz.jalmevel.BaseApp

import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.database.RotherDatabase
import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.TourShorten

import org.jetbrains.anko.coroutines.experimental.bg

object DownloadedUtils {

    /*
     lightweight downloaded guides and tours stored in shared prefs
     */

    data class DowTour(val tourName: String,
                       val guideName: String,
                       val tourId: Int)

    /**
     * toursCount is filled from the guide's elementsNr when the guide is added.
     */
    data class DowGuide(val guideName: String,
                        val toursCount: Int,
                        val guideId: Int)


    /**
     * Preference key whose value is the JSON array of DowTour; other code can read it through
     * getDOWNLOADED_T.
     */
    private val DOWNLOADED_T = "downloaded_tours_list"

    private val DOWNLOADED_G = "downloaded_guides_list"

    /**
     * Single Moshi instance with no added adapters; each method builds its list adapter from it on
     * every call.
     */
    var moshi = Moshi.Builder()
            .build()

    /**
     * Decodes the full stored list on each call; for stored ids [3, 7], tourId 7 gives true and 5
     * gives false.
     */
    fun isTourAlreadyDownlaoded(tourId: Int): Boolean {
        // already downloaded?
        val downloadedTours = getDownloadedTours()
        return downloadedTours.filter {
            it.tourId == tourId
        }.any()
    }

    /**
     * Returns a new list each call, so callers may edit it freely, but edits persist only when the
     * list is encoded and written back under DOWNLOADED_T.
     */
    fun getDownloadedTours(): MutableList<DowTour> {
        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val tourjson = prefs.getString(DOWNLOADED_T, "")

        // A missing key yields the "" default, which is not valid JSON, so it is answered with an
        // empty list before decoding.
        if (tourjson.isBlank())
            return mutableListOf()

        // The parameterized type carries the DowTour element type that a plain class token would
        // lose at runtime.
        val type_t = Types.newParameterizedType(MutableList::class.java, DowTour::class.java)
        val adapter_t = moshi.adapter<MutableList<DowTour>>(type_t)
        return adapter_t.fromJson(tourjson) ?: mutableListOf()
    }

    /**
     * Removes every entry with this id, then deletes the tour's data through DeleteHelper, then
     * writes the shortened list back; nothing fails if the id was not stored.
     */
    fun deleteTourFromDownloaded(id: Int) {
        val downloadedTours = getDownloadedTours()

        downloadedTours.removeAll {
            it.tourId == id
        }

        DeleteHelper.deleteTour(id, false)

        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        prefs.edit()
                .putString(DOWNLOADED_T, run {
                    val type_t = Types.newParameterizedType(MutableList::class.java, DowTour::class.java)
                    val adapter_t = moshi.adapter<MutableList<DowTour>>(type_t)
                    adapter_t.toJson(downloadedTours) ?: ""
                })
                .apply()
    }


    fun isGuideAlreadyDownlaoded(guideId: Int): Boolean {
        // already downloaded?
        val downlodedGuides = getDownloadedGuides()
        return downlodedGuides.filter {
            it.guideId == guideId
        }.any()
    }

    /**
     * Mirrors getDownloadedTours for the guide key, including the empty-list result for a blank or
     * undecodable value.
     */
    fun getDownloadedGuides(): MutableList<DowGuide> {
        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val guideJson = prefs.getString(DOWNLOADED_G, "")

        if (guideJson.isBlank())
            return mutableListOf()

        val type_g = Types.newParameterizedType(MutableList::class.java, DowGuide::class.java)
        val adapter_g = moshi.adapter<MutableList<DowGuide>>(type_g)

        return adapter_g.fromJson(guideJson) ?: mutableListOf()
    }

    /**
     * The guide entry is removed and saved on the caller's thread first; the rest runs later, so
     * the activity f is finished only after the guide and its tour list have been emitted by the
     * database.
     */
    fun deleteGuideFromDownloaded(guideId: Int, f: FragmentActivity) {

        val downloadedGuides = getDownloadedGuides()

        downloadedGuides.removeAll {
            it.guideId == guideId
        }

        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        prefs.edit()
                .putString(DOWNLOADED_G, run {
                    val type_g = Types.newParameterizedType(MutableList::class.java, DowGuide::class.java)
                    val adapter_g = moshi.adapter<MutableList<DowGuide>>(type_g)
                    adapter_g.toJson(downloadedGuides) ?: ""
                })
                .apply()

        // Runs the rich-content delete off the main thread, since Room queries are not allowed
        // there by default.
        bg {
            Application.DB.richContentDao().deleteAllForGuide(guideId)

            val db = RotherDatabase.getDatabase(getAppContext())

            // Switches back to the UI thread because LiveData.observe must be called from the main
            // thread; f is the lifecycle owner, so observers stop when it is destroyed.
            f.runOnUiThread {
            db?.guideDao()
                    ?.load(guideId)
                    ?.observe(f, Observer<Guide> {g->
                        if (g != null) {
                            val db_ = RotherDatabase.getDatabase(getAppContext())

                            db_?.tourDao()
                                    ?.loadAll(guideId)
                                    ?.observe(f, Observer<List<TourShorten>> {
                                        // Re-reads the tour list inside the callback so it
                                        // reflects the stored state at the time the tours arrive.
                                        val downloadedTours = getDownloadedTours()
                                        it?.forEach {
                                            downloadedTours.removeAll { d ->
                                                d.tourId == it.id
                                            }
                                            // Each tour deletion is its own background task, so
                                            // the preference write and finish below do not wait
                                            // for them.
                                            bg {
                                                DeleteHelper.deleteTour(it.id, false)
                                            }
                                        }

                                        prefs.edit()
                                                .putString(DOWNLOADED_T, run {
                                                    val type_t = Types.newParameterizedType(MutableList::class.java, DowTour::class.java)
                                                    val adapter_t = moshi.adapter<MutableList<DowTour>>(type_t)
                                                    adapter_t.toJson(downloadedTours) ?: ""
                                                })
                                                .apply()

                                        f.finish()
                                    })

                        }
                    })
            }
        }
    }

    /**
     * Exposes the tour key to code outside this object.
     */
    fun getDOWNLOADED_T(): String {
        return DOWNLOADED_T
    }

    fun getDOWNLOADED_G(): String {
        return DOWNLOADED_G
    }

    /**
     * The object-wide lock makes the decode-edit-encode sequence of both overloads run one at a
     * time when several background tasks save at once.
     */
    @Synchronized
    private fun saveToPrefs(tour: DowTour) {

        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val tourJson = prefs.getString(DOWNLOADED_T, "")

        val tourlist = if (tourJson.isBlank())
            mutableListOf<DowTour>()
        else {
            val type_t = Types.newParameterizedType(MutableList::class.java, DowTour::class.java)
            val adapter_t = moshi.adapter<MutableList<DowTour>>(type_t)
            adapter_t.fromJson(tourJson) ?: mutableListOf()
        }

        // Removing before adding keeps one entry per tourId and moves the new one to the end:
        // saving A(1) into [A(1), B(2)] gives [B(2), A(1)].
        tourlist.removeAll {
            it.tourId == tour.tourId
        }

        tourlist.add(tour)

        prefs.edit()
                .putString(DOWNLOADED_T, run {
                    val type_t = Types.newParameterizedType(MutableList::class.java, DowTour::class.java)
                    val adapter_t = moshi.adapter<MutableList<DowTour>>(type_t)
                    adapter_t.toJson(tourlist) ?: ""
                })
                .apply()
    }

    @Synchronized
    private fun saveToPrefs(guide: DowGuide) {

        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME, Context.MODE_PRIVATE)
        val guideJson = prefs.getString(DOWNLOADED_G, "")

        val guidelist = if (guideJson.isBlank())
            mutableListOf<DowGuide>()
        else {
            val type_g = Types.newParameterizedType(MutableList::class.java, DowGuide::class.java)
            val adapter_g = moshi.adapter<MutableList<DowGuide>>(type_g)
            adapter_g.fromJson(guideJson) ?: mutableListOf()
        }

        // Same replace-by-id rule as for tours, keyed on guideId.
        guidelist.removeAll {
            it.guideId == guide.guideId
        }

        guidelist.add(guide)

        prefs.edit()
                .putString(DOWNLOADED_G, run {
                    val type_g = Types.newParameterizedType(MutableList::class.java, DowGuide::class.java)
                    val adapter_g = moshi.adapter<MutableList<DowGuide>>(type_g)
                    adapter_g.toJson(guidelist) ?: ""
                })
                .apply()
    }

    /**
     * reified T lets the element class be read at runtime to build the List<T> type for the
     * adapter.
     */
    private inline fun<reified T> getListAsJson(list: List<T>): String {
        val type_l = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter_l = moshi.adapter<List<T>>(type_l)
        return adapter_l.toJson(list) ?: ""
    }

    private inline fun<reified T> getJsonAsList(json: String): List<T> {
        // Blank input gives an empty list rather than reaching the decoder.
        if (json.isBlank()) return mutableListOf()

        val type_l = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter_l = moshi.adapter<List<T>>(type_l)
        return adapter_l.fromJson(json) ?: mutableListOf()
    }

    /**
     * Runs on a background thread with synchronous DAO loads; a missing tour gives an empty
     * tourName and a guide lookup with id 0.
     */
    fun addTourDownloaded(tourId: Int) {
        bg {
            val tour = Application.DB.tourDao().loadSync(tourId)
            val guide = Application.DB.guideDao().loadSync(tour?.guideId ?: 0)

            val tourName = tour?.name ?: ""

            saveToPrefs(DowTour(tourName, guide.name, tourId))
        }
    }

    /**
     * added is invoked on the background thread right after the entry is saved, not on the UI
     * thread.
     */
    fun addGuideDownloaded(guideId: Int, added: () -> Unit) {
        bg {
            val guide = Application.DB.guideDao().loadSync(guideId)
            saveToPrefs(DowGuide(guide.name, guide.elementsNr, guideId))

            added()
        }
    }
}
