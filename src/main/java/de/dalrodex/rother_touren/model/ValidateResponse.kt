package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

/**
 * Model representing the response of a user validation
 */
data class ValidateResponse(

        /** Status  */
        @Json(name = "status")
        var status: Int,

        /** GuideId  */
        @Json(name = "guideId")
        var guideId: Int
)
