/*
 * Room queries for Poi rows keyed by id or by owning tourId: LiveData loads, bulk loads by id
 * lists, moving every POI of one tour to another tour id, and deletions.
 */
package de.dalrodex.library.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.PoiShorten

@Dao
interface PoiDao: BaseDao<Poi> {

    @Query("DELETE FROM Poi")
    fun deleteAll()

    @Query("SELECT * FROM Poi WHERE id = :poiId")
    fun load(poiId: Long): LiveData<Poi>

    /**
     * Projects only the columns PoiShorten needs.
     */
    @Query("SELECT objectType, id, name, shortTitle, teaser, createdAt, category, point, imageLocalPath, tourId FROM Poi WHERE tourId = :tourId")
    fun loadAll(tourId: Int): LiveData<List<PoiShorten>>

    @Query("SELECT MIN(id) FROM Poi")
    fun getMinId(): Long

    @Query("SELECT * FROM Poi WHERE id in (:poiIds)")
    fun load(poiIds: List<Long>): List<Poi>

    @Query("SELECT * FROM Poi WHERE tourId in (:tourIds)")
    fun loadCustomListByTourIds(tourIds: List<Int>): List<Poi>

    /**
     * Reassigns every POI of oldTourId; the Tour row's own id has to change too for the link to
     * hold.
     */
    @Transaction
    @Query("UPDATE Poi SET tourId = :newTourId WHERE tourId = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    @Query("DELETE FROM Poi WHERE tourId = :tourId")
    fun deleteByTourId(tourId:Int)

}
