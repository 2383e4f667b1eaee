/*
 * Room queries for RichContent rows, which hang off a tour, a POI or a guide through tourId, poiId
 * and guideId. Each owner has its own LiveData load and delete, and tours also support moving rows
 * to a new id and a blocking bulk load.
 */
package de.dalrodex.library.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import de.dalrodex.library.model.RichContent

@Dao
interface RichContentDao: BaseDao<RichContent> {

    @Query("DELETE FROM RichContent")
    fun deleteAll()

    @Query("SELECT * FROM RichContent WHERE tourId = :tourId")
    fun loadAllForTour(tourId: Int): LiveData<List<RichContent>>

    /**
     * Deletes only rows whose isPhotoContent matches; the default false keeps picture rows.
     */
    @Query("DELETE FROM RichContent WHERE tourId = :tourId AND isPhotoContent = :isPhotoContent")
    fun deleteAllForTour(tourId: Int, isPhotoContent:Boolean = false)

    @Query("SELECT * FROM RichContent WHERE poiId = :poiId")
    fun loadAllForPoi(poiId: Long): LiveData<List<RichContent>>

    @Query("DELETE FROM RichContent WHERE poiId = :poiId")
    fun deleteAllForPoi(poiId: Long)

    @Query("DELETE FROM RichContent WHERE guideId = :guideId")
    fun deleteAllForGuide(guideId: Int)

    @Query("SELECT * FROM RichContent WHERE guideId = :guideId")
    fun loadAllForGuide(guideId: Int): LiveData<List<RichContent>>

    @Transaction
    @Query("UPDATE RichContent SET tourId = :newTourId WHERE tourId = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    /**
     * Both conditions must hold: a row is returned only if its tourId and its poiId are each in
     * the given lists.
     */
    @Query("SELECT * FROM RichContent WHERE tourId in (:tourIds) and poiId in (:poiIds) ")
    fun loadCustomListByTourIds(tourIds: List<Int>, poiIds: List<Long>): List<RichContent>

    /**
     * Removes the content of several POIs in one statement, whatever tour they belong to.
     */
    @Query("DELETE FROM RichContent WHERE poiId in (:poiIds)")
    fun deleteByPoisId(poiIds: List<Long>)
}
