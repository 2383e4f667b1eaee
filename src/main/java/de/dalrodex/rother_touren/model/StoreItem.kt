/*
 * Holds one purchasable store entry that Moshi reads from JSON, each property bound to its
 * same-named key.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class StoreItem( @Json(name = "storeid") var storeid: String,
                 @Json(name = "id") var id: String,
                 @Json(name = "paymentPayload") var paymentPayload: String,
                 @Json(name = "price") var price: Int,
                 @Json(name = "currency") var currency: String)
