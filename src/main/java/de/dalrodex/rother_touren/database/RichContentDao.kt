package de.dalrodex.rother_touren.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

import de.dalrodex.rother_touren.model.RichContent

/**
 * Dao for the 'RichContent' table.
 */
@Dao
interface RichContentDao: BaseDao<RichContent> {
    /**
     * Loads all RichContents for the Poi with the given ID.
     */
    @Query("SELECT * FROM RichContent WHERE poiId = :poiId")
    fun loadAllForPoi(poiId: Long): LiveData<List<RichContent>?>

    /**
     * Loads all RichContents for the Tour with the given ID.
     */
    @Query("SELECT * FROM RichContent WHERE tourId = :tourId")
    fun loadAllForTour(tourId: Int): LiveData<List<RichContent>?>

    /**
     * Loads all RichContents for the Guide with the given ID.
     */
    @Query("SELECT * FROM RichContent WHERE guideId = :guideId")
    fun loadAllForGuide(guideId: Int): LiveData<List<RichContent>?>

    /**
     * Loads all RichContents for the Tours or Pois with the given IDs.
     */
    @Query("SELECT * FROM RichContent WHERE tourId IN (:tourIds) OR poiId IN (:poiIds)")
    fun loadCustomListByTourIds(tourIds: List<Int>, poiIds: List<Long>): List<RichContent>

    /**
     * Moves all RichContents of the Tour with the old ID to the new Tour ID.
     */
    @Query("UPDATE RichContent SET tourId = :newTourId WHERE tourId = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    /**
     * Deletes all stored RichContent objects.
     */
    @Query("DELETE FROM RichContent")
    fun deleteAll()

    /**
     * Deletes all RichContents for the Guide with the given ID.
     */
    @Query("DELETE FROM RichContent WHERE guideId = :guideId")
    fun deleteAllForGuide(guideId: Int)

    /**
     * Deletes the RichContents of the Tour with the given ID whose isPhotoContent flag equals the given value.
     */
    @Query("DELETE FROM RichContent WHERE tourId = :tourId AND isPhotoContent = :isPhotoContent")
    fun deleteAllForTour(tourId: Int, isPhotoContent: Boolean = false)

    /**
     * Deletes all RichContents for the Poi with the given ID.
     */
    @Query("DELETE FROM RichContent WHERE poiId = :poiId")
    fun deleteAllForPoi(poiId: Long)

    /**
     * Deletes all RichContents for the Pois with the given IDs.
     */
    @Query("DELETE FROM RichContent WHERE poiId IN (:poiIds)")
    fun deleteByPoisId(poiIds: List<Long>)
}
