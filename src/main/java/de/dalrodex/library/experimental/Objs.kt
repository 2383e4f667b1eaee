package de.dalrodex.library.experimental

/**
 * Die Funktion gibt zurück, dass sie keine Null-Werte enthält.
 */
fun <E> List<E>.noneNull(): Boolean = !any { it == null }
