/*
 * Holds one coordinate sample with a y, x and z value and a time string, decoded from JSON.
 */
package de.dalrodex.rother_touren.network

import com.squareup.moshi.Json

data class Point(
    @Json(name="y") val y: Double,
    @Json(name="x") val x: Double,
    @Json(name="z") val z: Double,
    @Json(name="time") val time: String
)
