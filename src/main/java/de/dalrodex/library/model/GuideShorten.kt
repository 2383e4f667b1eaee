/*
 * A slimmer guide record without Guide's timestamps, tags or texts; only two fields name their
 * JSON keys explicitly.
 */
package de.dalrodex.library.model

import com.squareup.moshi.Json
import de.dalrodex.library.network.enums.GuideType

data class GuideShorten(
    var id: Int,
    var name: String,
    var elementsNr: Int = 0,
    var type: GuideType = GuideType.None,
    @Json(name = "androidSku") var androidSku: String?,
    @Json(name = "center") var center: Point
)
