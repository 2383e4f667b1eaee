/*
 * Immutable holder for one location fix, with Double fields and a type tag that defaults to
 * "REGULAR"; toString prints the type followed by the five values.
 */
package de.dalrodex.rother_touren.recording

class CommonLocation (
        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val speed: Double,
        val accuracy: Double,
        val type: String = "REGULAR"
) {
    override fun toString(): String {
        return "$type : ($latitude | $longitude | $altitude | $speed |$accuracy)"
    }
}
