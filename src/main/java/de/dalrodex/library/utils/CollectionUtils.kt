/*
 * Adds a forEach variant that returns the same list so further calls can be chained.
 */
package de.dalrodex.library.utils

fun <T> List<T>.forEachReturnable(action: (T) -> Unit): List<T> {
    for(element in this) {
        action(element)
    }
    return this
}
