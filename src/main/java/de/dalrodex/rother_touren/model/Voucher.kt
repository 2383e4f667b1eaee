package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

/**
 * Model representing a Voucher
 */
data class Voucher (

    /** The Action  */
    @Json(name = "action")
    var action: String,

    /** The Vouchercode  */
    @Json(name = "vouchercode")
    var vouchercode: String
)
