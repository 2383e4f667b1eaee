/*
 * Holds one route record that Moshi reads from JSON, each property bound by @Json to a key of the
 * same spelling, with the start point as a nested Point object.
 */
package de.dalrodex.rother_touren.network

import com.squareup.moshi.Json

/**
 * Timestamps stay as the raw JSON strings, so any date parsing or comparison happens in the code
 * that reads a Route.
 */
data class Route(
    @Json(name = "id") val id: Int,
    @Json(name = "createdAt") val createdAt: String,
    @Json(name = "changedAt") val changedAt: String,
    @Json(name = "name") val name: String,
    @Json(name = "creator") val creator: String,
    @Json(name = "recordedAt") val recordedAt: String,
    @Json(name = "startpoint") val startpoint: Point,
    @Json(name = "distance") val distance: Double,
    @Json(name = "duration") val duration: Int,
    @Json(name = "mobile") val mobile: Boolean,
    @Json(name = "status") val status: String,
    @Json(name = "sport") val sport: String,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "altUp") val altUp: Double,
    @Json(name = "altDown") val altDown: Double,
    @Json(name = "altDiff") val altDiff: Double,
    @Json(name = "constitution") val constitution: Int,
    @Json(name = "score") val score: Int
)
