/*
 * Holds two nullable values plus their source LiveData, and hands them to TuppleBase in order
 * through toListAny.
 */
package de.dalrodex.library.experimental

import androidx.lifecycle.LiveData

open class Tupple2<out A, out B>(val first: A?, val second: B?, sourceLiveData: List<LiveData<*>>)
    : TuppleBase(sourceLiveData) {
	override fun toListAny(): List<Any?> {
		return listOf(first, second)
	}
}
