/*
 * A coordinate pair that Moshi writes under the JSON keys y and x.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class PoiPointForUpload(@Json(name = "y") val y: Double, @Json(name = "x") val x: Double)
