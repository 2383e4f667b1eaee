package de.dalrodex.rother_touren.experimental

/**
 * Die Funktion gibt zurück, dass sie keine Null-Werte enthält.
 */
fun <E> List<E>.noneNull(): Boolean = !any { it == null }
