/*
 * Immutable y/x/z point with a time string, each under its own JSON key.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class TourPointForUpload(
    @Json(name="y")
    val y : Double,
    @Json(name="x")
    val x : Double,
    @Json(name="z")
    val z : Double,
    @Json(name="time")
    val time : String
)
