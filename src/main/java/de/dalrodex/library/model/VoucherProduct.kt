/*
 * Moshi JSON model for a product entry, with string id and product fields, two boolean flags and a
 * nested VoucherCollectionProduct read from the collectionProduct key.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

/**
 * Every property is a non-nullable Kotlin type with no default value.
 */
data class VoucherProduct(

    @Json(name = "id")
    var id: String,

    @Json(name = "product")
    var product: String,

    @Json(name = "allRegions")
    var allRegions: Boolean,

    @Json(name = "cancable")
    var cancable: Boolean,

    @Json(name = "collectionProduct")
    var collectionProduct: VoucherCollectionProduct
)
