/*
 * Holds the preference key that MarkedToursUtils stores its set under.
 */
@file:JvmName("MarkedToursUtilsKt")

package de.dalrodex.library.utils

val MARKED_T = "marked_tours_list"
