/*
 * Keeps favourite tours as a Moshi-serialized JSON list of FavTour under FAVOURITES_T in the
 * persistent shared-preferences file. Adding looks up the tour and its guide in the database, then
 * saveToPrefs re-reads the stored list, drops any entry with the same id, appends the new one and
 * writes the whole list back. Deletion, lookup and id changes all start from getFavouriteTours,
 * which parses the stored string on every call, so no list is held between calls.
 */
package de.dalrodex.rother_touren.utils

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import cz.jalmevel.BaseApp
import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.appContext
import java.io.IOException

/**
 * Keeps the favourite tours in shared preferences and holds the
 * preference keys for bought guides and bought tours.
 */
object FavouritesAndBoughtUtils {
    val FAVOURITES_T = "favourites_tours_list"
    val BOUGHT_G = "bought_guides_list"
    val BOUGHT_T = "bought_tour_list"
    var moshi = Moshi.Builder().build()

    /**
    * Methods related to FavouriteTours
    */
    fun addTourToFavourites(tourId: Int) {
        val tour = Application.DB.tourDao().loadSync(tourId)
        val guide = Application.DB.guideDao().loadSync(tour?.guideId ?: 0)

        // A missing tour gives an empty name and status and guide id 0, which is also the guide id
        // looked up above.
        val f = FavTour(tour?.name ?: "", guide.name, tourId, tour?.status ?: "",
            tour?.guideId ?: 0
        )
        saveToPrefs(f)
    }

    fun changeTourId(newTourId: Int, oldTourId: Int) {
        // Loops over a parsed copy; each delete and add re-reads and rewrites prefs, so the
        // matching entry is replaced by one for newTourId at the end of the list.
        getFavouriteTours().forEach {
            if (it.tourId == oldTourId) {
                deleteTourFromFavourites(oldTourId)
                addTourToFavourites(newTourId)
            }
        }
    }

    fun deleteAllToursFromFavourites() {
        appContext.getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
            .edit()
            .remove(FAVOURITES_T)
            .apply()
    }

    fun deleteTourFromFavourites(id: Int) {
        val oldFavTours = getFavouriteTours()
        // An absent id removes nothing, but the list is still written back.
        oldFavTours.removeAll { item -> item.tourId == id }

        BaseApp.getContext()
            .getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
            .edit()
            .putString(FAVOURITES_T, oldFavTours.getListAsJson<FavTour>())
            .apply()
    }

    fun isFavouriteTour(containsId: Int): Boolean {
        return getFavouriteTours().any { it.tourId == containsId }
    }

    fun getFavouriteTours(): MutableList<FavTour> {
        val sharedPrefs = BaseApp.getContext()
            .getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        val favTourString = sharedPrefs.getString(FAVOURITES_T, "")
        // A missing key falls back to an empty string and so yields a new empty list.
        if (favTourString.isNullOrBlank()) {
            return mutableListOf()
        }

        return favTourString.getJsonAsList()
    }

    /** Json-save helper methods */
    private fun saveToPrefs(tour: FavTour) {
        val sharedPrefs = BaseApp.getContext()
            .getSharedPreferences(ConfigUtils.PREFS_FILENAME_PERSISTENT, Context.MODE_PRIVATE)
        val favTourString = sharedPrefs.getString(FAVOURITES_T, "")
        val oldFavTours: MutableList<FavTour> = if (favTourString.isNullOrBlank()) {
            mutableListOf()
        } else {
            favTourString.getJsonAsList()
        }

        // Delete existing tour from the list by id
        oldFavTours.removeAll { item -> item.tourId == tour.tourId }

        // Save into list and rewrite JSON in prefs
        oldFavTours.add(tour)
        // apply updates the in-memory preferences at once, so the next getFavouriteTours already
        // sees this list.
        sharedPrefs
            .edit()
            .putString(FAVOURITES_T, oldFavTours.getListAsJson<FavTour>())
            .apply()
    }

    /** Json-save helper generic methods */
    private inline fun <reified T> List<T>.getListAsJson(): String {
        // Reified T gives the element class at runtime, so Moshi is asked for List<FavTour>, not
        // an erased List.
        val type = Types.newParameterizedType(List::class.java, T::class.java)
        val adapter: JsonAdapter<List<T>>? = moshi.adapter(type)

        // An empty result reads back as an empty list in getFavouriteTours.
        return adapter?.toJson(this) ?: ""
    }

    @Throws(IOException::class)
    private inline fun <reified T> String.getJsonAsList(): MutableList<T> {
        if (this.isBlank()) {
            return mutableListOf()
        }

        val adapter: JsonAdapter<MutableList<T>>? =
            moshi.adapter(Types.newParameterizedType(List::class.java, T::class.java))

        // JSON that parses to null, such as the literal null, also gives an empty list.
        return adapter?.fromJson(this) ?: mutableListOf()
    }

    data class FavTour(
        val tourName: String,
        val guideName: String,
        val tourId: Int,
        val status: String,
        val guideId: Int
    )
}
