/*
 * Room queries for Guide rows: single loads as LiveData or blocking, name-ordered lists projected
 * into GuideShorten, id listing and deletions, optionally limited to a client group.
 */
package de.dalrodex.library.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.GuideShorten

@Dao
interface GuideDao: BaseDao<Guide> {

    @Query("SELECT * FROM Guide WHERE id = :guideId")
    fun load(guideId: Int): LiveData<Guide>

    @Query("Select * FROM Guide WHERE id = :guideId")
    fun loadSync(guideId: Int): Guide

    @Query("Select androidSku FROM Guide WHERE id = :guideId")
    fun loadProductSku(guideId: Int): String?

    @Query("SELECT id, createdAt, language, localId, name, shortTitle, teaser, clientGroup, elementsNr, type, center, androidSku FROM Guide ORDER BY name")
    fun loadAllOrderedByName(): LiveData<List<GuideShorten>>

    /**
     * LIKE makes % and _ in group act as wildcards, so one argument can match several groups.
     */
    @Query("SELECT id, createdAt, language, localId, name, shortTitle, teaser, clientGroup, elementsNr, type, center, androidSku FROM Guide WHERE clientGroup LIKE :group ORDER BY name")
    fun loadAllOrderedByName(group:String): LiveData<List<GuideShorten>>

    @Query("SELECT id FROM Guide")
    fun getIds():List<Int>

    @Query("DELETE FROM Guide")
    fun deleteAll()

    /**
     * Uses the same LIKE match as the filtered list, so it deletes exactly the guides that list
     * would show.
     */
    @Query("DELETE FROM Guide WHERE clientGroup LIKE :group")
    fun deleteAll(group:String)
}
