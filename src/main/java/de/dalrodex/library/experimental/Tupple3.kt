/*
 * Three-value variant: toListAny returns first, second and third in order for TuppleBase's status
 * checks.
 */
package de.dalrodex.library.experimental

import androidx.lifecycle.LiveData

open class Tupple3<out A, out B, out C>(val first: A?, val second: B?, val third: C?, sourceLiveData: List<LiveData<*>>)
    : TuppleBase(sourceLiveData) {
	override fun toListAny(): List<Any?> {
		return listOf(first, second, third)
	}
}
