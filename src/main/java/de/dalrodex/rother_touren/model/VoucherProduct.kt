package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

/**
 * Model representing a Voucher product
 */
data class VoucherProduct(

        /** The Product Id  */
        @Json(name = "id")
        var id: String,

        /** The Product  */
        @Json(name = "product")
        var product: String,

        /** The Allregions  */
        @Json(name = "allRegions")
        var allRegions: Boolean,

        /** The Cancable  */
        @Json(name = "cancable")
        var cancable: Boolean,

        /** The CollectionProduct  */
        @Json(name = "collectionProduct")
        var collectionProduct: VoucherCollectionProduct
)
