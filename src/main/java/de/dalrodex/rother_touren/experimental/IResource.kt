package de.dalrodex.rother_touren.experimental

/**
 * Pairs a status with a display text for the error.
 */
interface IResource {
    val statusE: EternalStatus
    val errorsText: String
}
