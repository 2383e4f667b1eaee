package de.dalrodex.rother_touren.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

import de.dalrodex.rother_touren.model.Point

/**
 * Dao for the 'Point' table.
 */
@Dao
interface PointDao: BaseDao<Point> {
    /**
     * Loads all Points for the Tour with the given ID.
     */
    @Query("SELECT * FROM Point WHERE tourId = :tourId")
    fun loadAll(tourId: Int): LiveData<List<Point>?>


    /**
     * Loads all Points for the Tours with the the given IDs.
     */
    @Query("SELECT * FROM Point WHERE tourId IN (:tourIds)")
    fun loadCustomListByTourIds(tourIds: List<Int>): List<Point>

    /**
     * Moves all Points of the Tour with the old ID to the new Tour ID.
     */
    @Query("UPDATE Point SET tourId = :newTourId WHERE tourId = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    /**
     * Deletes all Points for the Tour with the given ID.
     */
    @Query("DELETE FROM Point WHERE tourId = :tourId")
    fun deleteByTourId(tourId: Long)

    /**
     * Deletes all stored Point objects.
     */
    @Query("DELETE FROM Point")
    fun deleteAll()

    /**
     * Deletes all Points for the Tour with the given ID.
     */
    @Query("DELETE FROM Point WHERE tourId = :tourId")
    fun deleteAllPoitForTour(tourId: Int)
}
