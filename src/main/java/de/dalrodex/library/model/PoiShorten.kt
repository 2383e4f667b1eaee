/*
 * Holds a subset of Poi's fields; point has no default and must always be given.
 */
package de.dalrodex.library.model

data class PoiShorten(
    var id: Long = 0L,
    var createdAt: String = "",
    var name: String = "",
    var category: Int = 0,
    var point: Point,
    var imageLocalPath: String? = null,
    var tourId: Int = 0
)
