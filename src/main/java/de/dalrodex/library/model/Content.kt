/*
 * Holds a single JSON flag, false by default when not set.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class Content(
    @Json(name = "hasImage") val hasImage: Boolean = false
)
