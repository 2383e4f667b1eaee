/*
 * Adds an element to a mutable list only when it is non-null, and otherwise returns null.
 */
package de.dalrodex.library.experimental

fun <E> MutableList<E>.addNullable(element: E?) = if (element != null) add(element) else null
fun <E> MutableList<E>.addNullable(index: Int, element: E?) = if (element != null) add(index, element) else null
