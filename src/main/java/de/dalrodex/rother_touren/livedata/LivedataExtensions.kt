/*
 * Declares an empty singleton object that has no members.
 */
package de.dalrodex.rother_touren.livedata

object LivedataExtensions
