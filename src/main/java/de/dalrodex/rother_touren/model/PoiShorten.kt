/*
 * Room entity for a short point-of-interest record with name, category, location and optional
 * local image path, keyed by an id the caller supplies.
 */
package de.dalrodex.rother_touren.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

@Entity
data class PoiShorten(
    @PrimaryKey @NonNull var id: Long,
    var createdAt: String,
    var name: String,
    var category: Int,
    var point: Point,
    var imageLocalPath: String?,

    var tourId: Int
)
