/*
 * Runs an action on each list element and then returns the same list, so calls can be chained.
 */
package de.dalrodex.rother_touren.utils

inline fun <T> List<T>.forEachReturnable(action: (T) -> Unit): List<T> {
    forEach { item ->
        action.invoke(item)
    }
    return this
}
