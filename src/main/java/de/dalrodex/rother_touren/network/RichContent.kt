/*
 * Models one rich-content entry decoded from JSON, as returned by the route, point-of-interest and
 * collection rich-content endpoints.
 */
package de.dalrodex.rother_touren.network

import com.squareup.moshi.Json

/**
 * Every field is non-null, so decoding each property requires a non-null value.
 */
data class RichContent(
    @Json(name="attached")
    val attached: Boolean,
    @Json(name="type")
    val type: String,
    @Json(name="status")
    val status: String,
    @Json(name="caption")
    val caption: String,
    @Json(name="imagekey")
    val imagekey: String,
    @Json(name="text")
    val text: String
)
