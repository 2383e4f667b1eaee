/*
 * Room entity for a coordinate with y, x, z and a time string, read by Moshi from JSON keys of the
 * same names.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull
import com.squareup.moshi.Json

/**
 * With autoGenerate set, Room assigns the id on insert when it is zero.
 */
@Entity
data class Point(
    @PrimaryKey(autoGenerate = true)
    @NonNull var id: Int,
    @Json(name = "y")
    val y: Double,
    @Json(name = "x")
    val x: Double,
    @Json(name = "z")
    val z: Double,
    @Json(name = "time")
    val time: String,

    var tourId: Int
)
