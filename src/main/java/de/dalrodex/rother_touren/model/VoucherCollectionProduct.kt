package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

/**
 * Model representing the collection product of a voucher product
 */
data class VoucherCollectionProduct (

    /** The Collection Product Id  */
    @Json(name = "id")
    var id: String,

    /** The Collection Product name  */
    @Json(name = "name")
    var name: String,

    /** The Collection Id  */
    @Json(name = "collectionId")
    var collectionId: Int
)
