/*
 * Room row and Moshi JSON shape of one product, keyed by id; the store item's fields become
 * item_-prefixed columns here, and collectionId is matched against a guide's id in queries.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull
import com.squareup.moshi.Json

@Entity
data class Product(
        @PrimaryKey
        @Json(name = "id") @NonNull
        var id: Int,
        @Json(name = "name")
        var name: String,
        @Embedded(prefix = "item_")
        @Json(name = "storeItem")
        var storeItem: StoreItem,
        @Json(name = "collectionId")
        var collectionId: Int
)
