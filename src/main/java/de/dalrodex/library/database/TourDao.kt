/*
 * Room queries for Tour rows: single loads, per-guide and custom-tour lists projected into
 * TourShorten, deletions by id or guide, changing a tour's id and reading the smallest id.
 */
package de.dalrodex.library.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import de.dalrodex.library.model.Tour
import de.dalrodex.library.model.TourShorten

@Dao
interface TourDao: BaseDao<Tour> {

    @Query("SELECT * FROM Tour WHERE id = :tourId")
    fun load(tourId: Int): LiveData<Tour>

    @Query("SELECT * FROM Tour WHERE id = :tourId")
    fun loadSync(tourId: Int): Tour

    /**
     * Unlike the custom query, this column list includes guideId and localId.
     */
    @Query("SELECT id, createdAt, guideId, localId, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status, tags FROM Tour WHERE guideId = :guideId ORDER BY localId")
    fun loadAll(guideId: Int): LiveData<List<TourShorten>>

    /**
     * Column list shared with TourShorten.
     */
    @Query("Select $shortenColumns FROM Tour WHERE isCustom = 1 ORDER BY localId")
    fun loadCustom(): LiveData<List<TourShorten>>

    /**
     * isCustom marks imported and recorded tours (SaveTourHelper), used by both custom queries.
     */
    @Query("Select * FROM Tour WHERE isCustom = 1")
    fun loadCustomList(): List<Tour>

    @Query("DELETE FROM Tour")
    fun deleteAll()

    @Query("delete FROM Tour WHERE id = :tourId")
    fun deleteTourById(tourId:Int)

    @Query("DELETE FROM Tour WHERE guideId = :guideId")
    fun deleteAllToursForGuide(guideId: Int)

    /**
     * Changes the primary key itself; Poi, Point and RichContent rows keep oldTourId until their
     * own updateTourId runs.
     */
    @Transaction
    @Query("UPDATE Tour SET id = :newTourId WHERE id = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    /**
     * MIN over all tours, custom or not.
     */
    @Query("SELECT min(id) FROM Tour")
    fun getMinId(): Int
}
