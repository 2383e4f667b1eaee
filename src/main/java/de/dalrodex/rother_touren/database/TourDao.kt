/*
 * Room DAO for the Tour table that extends BaseDao<Tour>. It offers observable LiveData queries
 * next to blocking ones, along with id rewrites and deletes. The shortened queries select only the
 * column list that fills TourShorten.
 */
package de.dalrodex.rother_touren.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import de.dalrodex.rother_touren.model.Tour
import de.dalrodex.rother_touren.model.TourShorten

@Dao
interface TourDao : BaseDao<Tour> {

    @Query("SELECT * FROM $t_tour WHERE id = :tourId")
    fun load(tourId: Int): LiveData<Tour>

    /**
     * This blocking variant returns null when no tour has the given id, and Room by default
     * rejects such a call on the main thread.
     */
    @Query("SELECT * FROM $t_tour WHERE id = :tourId")
    fun loadSync(tourId: Int): Tour?

    @Query("SELECT id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status FROM $t_tour WHERE guideId = :guideId")
    fun loadAll(guideId: Int): LiveData<List<TourShorten>>

    /**
     * Moves the row from oldTourId to newTourId and sets isUploaded to 1 in the same statement.
     */
    @Query("UPDATE $t_tour SET id = :newTourId, isUploaded = 1 WHERE id = :oldTourId")
    fun updateTourId(newTourId: Int, oldTourId: Int)

    @Query("DELETE FROM $t_tour WHERE id = :tourId")
    fun deleteTourById(tourId: Int)

    @Query("DELETE FROM $t_tour WHERE guideId = :guideId")
    fun deleteAllToursForGuide(guideId: Int)

    @Query("SELECT $shortenColumns FROM $t_tour WHERE isCustom = 1")
    fun loadCustom(): LiveData<List<TourShorten>>

    @Query("SELECT * FROM $t_tour WHERE isCustom = 1")
    fun loadCustomList(): List<Tour>

    @Query("DELETE FROM $t_tour")
    fun deleteAll()

    @Query("SELECT MIN(id) FROM $t_tour")
    fun getMinId(): Int
}

/**
 * This is the same column list that loadAll writes out inline, and both must match the fields of
 * TourShorten.
 */
const val shortenColumns = "id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status"
