/*
 * Moshi-mapped upload body for a point of interest, pairing a PoiPointForUpload location with the
 * same image-flag content object that tours use.
 */
package de.dalrodex.rother_touren.model

import com.squareup.moshi.Json

data class TourPoiForUpload (

    @Json(name = "createdAt")
    var createdAt: String,

    @Json(name = "category")
    var category: Int,

    @Json(name = "point")
    var point: PoiPointForUpload,

    @Json(name = "content")
    var content: TourContentForUpload,

    @Json(name = "name")
    var name: String,

    @Json(name = "permission")
    var permission: String,

    @Json(name = "coordinateIndex")
    var coordinateIndex: Int

)
