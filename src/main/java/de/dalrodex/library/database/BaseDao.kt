/*
 * Generic Room DAO base that inserts, updates or deletes any number of entities; insert replaces
 * rows whose keys conflict.
 */
package de.dalrodex.library.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseDao<in T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg obj: T)
    @Update
    fun update(vararg obj: T)
    @Delete
    fun delete(vararg obj: T)
}
