package de.dalrodex.rother_touren.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.GuideShorten

/**
 * Dao for the 'Guide' table.
 */
@Dao
interface GuideDao: BaseDao<Guide> {
    /**
     * Loads the LiveData for the Guide with the given ID.
     */
    @Query("SELECT * FROM Guide WHERE id = :guideId")
    fun load(guideId: Int): LiveData<Guide?>

    /**
     * Loads the Guide with the given ID.
     */
    @Query("SELECT * FROM Guide WHERE id = :guideId")
    fun loadSync(guideId: Int): Guide

    /**
     * Loads all ids of all stored guides.
     */
    @Query("SELECT id FROM Guide")
    fun getIds(): List<Int>

    /**
     * Loads all Guides ordered by their name.
     */
    @Query("SELECT id, name, elementsNr, center, type, androidSku FROM Guide ORDER BY name")
    fun loadAllOrderedByName(): LiveData<List<GuideShorten>?>

    /**
     * Loads Product SKU of a guide with the given ID.
     */
    @Query("SELECT androidSku FROM Guide WHERE id = :guideId")
    fun loadProductSku(guideId: Int): String?

    /**
     * Deletes all stored guide objects.
     */
    @Query("DELETE FROM Guide")
    fun deleteAll()
}
