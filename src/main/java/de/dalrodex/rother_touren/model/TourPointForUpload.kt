/*
 * Immutable Moshi-mapped track point for upload; each JSON key equals its property name, and y is
 * declared before x.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class TourPointForUpload (

    @Json(name = "y")
    val y: Double,

    @Json(name = "x")
    val x: Double,

    @Json(name = "z")
    val z: Double,

    @Json(name = "time")
    val time: String
)
