/*
 * Holds one JSON flag, parsed by Moshi, saying whether content has an image.
 */
package de.dalrodex.rother_touren.network

import com.squareup.moshi.Json

data class Content(
    @Json(name = "hasImage")
    val hasImage: Boolean
)
