/*
 * Holds the action and vouchercode strings that Moshi maps from the same-named JSON keys.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class Voucher(

    @Json(name = "action")
    var action: String,

    @Json(name = "vouchercode")
    var vouchercode: String
)
