/*
 * A smaller Room row for a guide that keeps only id, name, element count, type, Android SKU and
 * start point.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

import com.squareup.moshi.Json

import de.dalrodex.rother_touren.network.enums.GuideType

/**
 * Only androidSku and center carry Json names, and center reads the startpoint key.
 */
@Entity
data class GuideShorten(
        @PrimaryKey @NonNull var id: Int,
        var name: String,
        var elementsNr: Int,
        var type: GuideType = GuideType.None,
        @Json(name = "androidSku") var androidSku: String?,
        @Json(name = "startpoint") var center: Point)
