/*
 * Immutable position with accuracy and a type tag, which defaults to REGULAR.
 */
package de.dalrodex.library.google

class CommonLocation(val latitude: Double, val longitude: Double, val accuracy: Double, val type: String = "REGULAR"   ) {

    override fun toString(): String {
        return "$type : ($latitude | $longitude | $accuracy)"
    }
}
