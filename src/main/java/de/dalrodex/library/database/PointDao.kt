/*
 * Room queries for Point rows grouped by tourId: per-tour LiveData and bulk loads, reassigning a
 * tour id, and deletions.
 */
package de.dalrodex.library.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import de.dalrodex.library.model.Point

@Dao
interface PointDao: BaseDao<Point> {

    @Query("SELECT * FROM Point WHERE tourId = :tourId")
    fun loadAll(tourId: Int): LiveData<List<Point>>

    @Query("DELETE FROM Point")
    fun deleteAll()

    @Query("DELETE FROM Point WHERE tourId = :tourId")
    fun deleteByTourId(tourId:Int)

    @Query("DELETE FROM Point WHERE tourId = :tourId")
    fun deleteAllPoitForTour(tourId:Int)

    /**
     * Blocking load; an empty tourIds list matches no rows.
     */
    @Query("SELECT * FROM Point Where tourId in (:tourIds)")
    fun loadCustomListByTourIds(tourIds: List<Int>): List<Point>

    /**
     * Changes only Point rows; Tour, Poi and RichContent rows need their own updateTourId calls.
     */
    @Transaction
    @Query("UPDATE Point SET tourId = :newTourId WHERE tourId = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

}
