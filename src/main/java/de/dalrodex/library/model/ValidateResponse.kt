/*
 * Moshi-mapped validation reply carrying a nullable status code and guide id.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json

data class ValidateResponse(
    @Json(name = "status")
    var status: Int? = 0,
    @Json(name = "guideId")
    var guideId: Int? = 0
)
