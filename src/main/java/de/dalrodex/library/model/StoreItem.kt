/*
 * Mutable store item record holding two ids, a payment payload string, an integer price and a
 * currency, each written to JSON under its own property name.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class StoreItem(
    @Json(name="storeid") var storeid : String,
    @Json(name="id") var id : String,
    @Json(name="paymentPayload") var paymentPayload : String,
    @Json(name="price") var price : Int,
    @Json(name="currency") var currency: String
)
