/*
 * Models a coordinate with time, a Room row in t_point and a JSON object.
 */
package de.dalrodex.library.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import de.dalrodex.library.database.t_point

/**
 * Id 0 lets Room auto-generate one on insert.
 */
@Entity(tableName = t_point)
data class Point(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @Json(name = "y") val y: Double = 0.0,
    @Json(name = "x") val x: Double = 0.0,
    @Json(name = "z") var z: Double = 0.0,
    @Json(name = "time") val time: String = "",
    var tourId: Int = 0
)
