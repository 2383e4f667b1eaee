/*
 * Holds four nullable values with their source LiveData, and lists them in declaration order so
 * TuppleBase can derive status and errors.
 */
package de.dalrodex.library.experimental

import androidx.lifecycle.LiveData

open class Tupple4<out A, out B, out C, out D>(val first: A?, val second: B?, val third: C?, val fourth: D?, sourceLiveData: List<LiveData<*>>)
    : TuppleBase(sourceLiveData) {
	override fun toListAny(): List<Any?> {
		return listOf(first, second, third, fourth)
	}
}
