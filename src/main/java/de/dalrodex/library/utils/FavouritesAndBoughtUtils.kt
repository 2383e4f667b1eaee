/*
 * Keeps the favourite tours as one JSON string under FAVOURITES_T in the persistent shared
 * preferences, encoded and decoded with the shared Moshi instance. Each change reads the whole
 * list, edits it in memory and writes the whole list back with apply(), so the disk write is
 * asynchronous. Adding a tour first loads its name, status and guide from the database, and
 * lookups and deletions match entries by tourId only.
 */
package de.dalrodex.library.utils

import android.content.Context

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.BaseApp

import de.dalrodex.library.Application
import de.dalrodex.library.getAppContext
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.Tour

import java.io.IOException

object FavouritesAndBoughtUtils {

    val FAVOURITES_T: String = "favourites_tours_list"
    val BOUGHT_G: String = "bought_guides_list"
    val BOUGHT_T: String = "bought_tour_list"
    var moshi: Moshi

    init {
        // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin data classes such as
        // FavTour by reflection.
        moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    }


    /**
     * Uses synchronous database loads, so it blocks the calling thread; a missing tour is stored
     * with empty name and status and guide id 0.
     */
    fun addTourToFavourites(tourId: Int) {
        val tour: Tour? = Application.DB.tourDao().loadSync(tourId)
        val guide: Guide = Application.DB.guideDao().loadSync(tour?.guideId ?: 0)
        saveToPrefs(FavTour(tour?.name ?: "", guide.name, tourId, tour?.status ?: "", tour?.guideId ?: 0))
    }

    /**
     * For each favourite matching oldTourId, the old entry is removed and a new entry for
     * newTourId is built from the database; if oldTourId is not a favourite, nothing changes.
     */
    fun changeTourId(newTourId: Int, oldTourId: Int) {
        getFavouriteTours().filter { favTour -> favTour.tourId == oldTourId }.forEach {
            deleteTourFromFavourites(oldTourId)
            addTourToFavourites(newTourId)
        }
    }

    fun deleteAllToursFromFavourites() {
        getAppContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE).edit().remove(FAVOURITES_T).apply()
    }

    fun deleteTourFromFavourites(id: Int) {
        val list = getFavouriteTours()
        list.removeAll { favTour -> favTour.tourId == id }
        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        val plt = Types.newParameterizedType(MutableList::class.java, FavTour::class.java)
        val jsonAdapter: JsonAdapter<MutableList<FavTour>>? = moshi.adapter(plt)
        // An empty string is written if no adapter is returned, and getFavouriteTours reads that
        // back as an empty list.
        editor.putString(FAVOURITES_T, jsonAdapter?.toJson(list) ?: "").apply()

    }

    fun isFavouriteTour(containsId: Int): Boolean {
        return getFavouriteTours().any { favTour -> favTour.tourId == containsId }
    }

    fun getFavouriteTours(): MutableList<FavTour> {
        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        val value: String = prefs.getString(FAVOURITES_T, "") ?: ""

        // A missing or blank value gives a new empty list, so callers can modify the result.
        return if (value.isBlank()) {
            mutableListOf()
        } else {
            val plt = Types.newParameterizedType(MutableList::class.java, FavTour::class.java)
            moshi.adapter<ArrayList<FavTour>>(plt)?.fromJson(value) ?: mutableListOf()
        }
    }

    private fun saveToPrefs(tour: FavTour) {
        val prefs = BaseApp.getContext().getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        var list: MutableList<FavTour>
        val value: String = prefs.getString(FAVOURITES_T, "") ?: ""
        list = if (value.isBlank()) {
            mutableListOf()
        } else {
            val plt = Types.newParameterizedType(MutableList::class.java, FavTour::class.java)
            moshi.adapter<ArrayList<FavTour>>(plt)?.fromJson(value) ?: mutableListOf()
        }
        // Removing entries with the same tourId first keeps one entry per tour and moves the
        // updated one to the end.
        list.removeAll { favTour -> favTour.tourId == tour.tourId }
        list.add(tour)

        val editor = prefs.edit()

        val plt = Types.newParameterizedType(MutableList::class.java, FavTour::class.java)
        val jsonAdapter: JsonAdapter<MutableList<FavTour>>? = moshi.adapter(plt)
        editor.putString(FAVOURITES_T, jsonAdapter?.toJson(list) ?: "").apply()

    }

    /**
     * T is reified so its class can build the parameterized list type at runtime.
     */
    private inline fun <reified T : Any> getListAsJson(list: MutableList<T>): String {

        val plt = Types.newParameterizedType(MutableList::class.java, T::class.java)
        val jsonAdapter: JsonAdapter<MutableList<T>>? = moshi.adapter(plt)

        return jsonAdapter?.toJson(list) ?: ""
    }

    @Throws(IOException::class)
    private inline fun <reified T : Any> getJsonAsList(json: String): MutableList<T> {
        if (json.isBlank()) {
            return mutableListOf()
        } else {
            val plt = Types.newParameterizedType(MutableList::class.java, T::class.java)
            return moshi.adapter<ArrayList<T>>(plt)?.fromJson(json) ?: mutableListOf()
        }
    }

    /**
     * One stored favourite; the property names are the JSON keys, so renaming them stops them from
     * matching previously saved JSON.
     */
    data class FavTour(val tourName: String, val guideName: String, val tourId: Int, val status: String, val guideId: Int)
}
