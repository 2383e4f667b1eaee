/*
 * Moshi JSON model that pairs a string id and name with an integer collectionId.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class VoucherCollectionProduct(

    @Json(name = "id")
    var id: String,

    @Json(name = "name")
    var name: String,

    @Json(name = "collectionId")
    var collectionId: Int
)
