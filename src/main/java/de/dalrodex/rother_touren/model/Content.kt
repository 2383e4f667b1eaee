/*
 * Moshi-mapped JSON flag telling whether the content has an image.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class Content(
        @Json(name = "hasImage") val hasImage: Boolean
)
