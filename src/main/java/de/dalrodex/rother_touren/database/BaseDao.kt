package de.dalrodex.rother_touren.database

import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Update

/**
 * Base class logic for a dao.
 */
interface BaseDao<in T> {
    /**
     * Inserts a given object in the database.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg obj: T)
    /**
     * Updates a given object in the database.
     */
    @Update
    fun update(vararg obj: T)
    /**
     * Deletes a given object in the database.
     */
    @Delete
    fun delete(vararg obj: T)
}
