/*
 * Contract for objects that report an EternalStatus together with an errorsText string.
 */
package de.dalrodex.library.experimental

interface IResource {
    val statusE: EternalStatus
    val errorsText: String
}
