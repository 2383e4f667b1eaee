package de.dalrodex.rother_touren.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import de.dalrodex.rother_touren.model.Product

@Dao
interface ProductDao : BaseDao<Product> {

    @Query("SELECT * FROM Product")
    fun load(): LiveData<List<Product>>

    /**
     * Reads the embedded store item's id column through its item_ prefix; this runs synchronously
     * and returns one value, null when the guide has no product row.
     */
    @Query("SELECT item_id FROM Product WHERE collectionId = :guideId")
    fun loadProductSku(guideId: Int): String?

    @Query("DELETE FROM Product")
    fun deleteAll()
}
