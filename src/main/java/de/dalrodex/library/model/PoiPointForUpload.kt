/*
 * Immutable y/x pair that Moshi maps to JSON keys "y" and "x".
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class PoiPointForUpload(
    @Json(name="y")
    val y : Double,
    @Json(name="x")
    val x : Double

)
