/*
 * Merges two, three or four LiveData sources into one LiveData of tuples by registering each
 * source on a MediatorLiveData. Each source callback stores its latest value in a local variable
 * captured by that call's lambdas, then runs a shared update check. That check publishes a fresh
 * tuple built from all cached values plus the list of sources.
 */
package de.dalrodex.library.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import de.dalrodex.library.experimental.Tupple2
import de.dalrodex.library.experimental.Tupple3
import de.dalrodex.library.experimental.Tupple4

// Combines the latest values of the sources; emits only once every source has a non-null value.
object Zipper2 {
    /**
     * Each call owns its own cached values, so separate zips share no state. Sources deliver only
     * while the returned LiveData has an active observer.
     */
    fun <AA, BB> zip(ld1: LiveData<AA>, ld2: LiveData<BB>): LiveData<Tupple2<AA, BB>> {
        val data = MediatorLiveData<Tupple2<AA, BB>>()
        var lastA: AA? = null
        var lastB: BB? = null

        // Once every source has delivered, each further emission from any source republishes a
        // tuple. A source that emits null blocks output until it sends a non-null value again.
        val update = {
            if (lastA != null && lastB != null) {
                // The captured vars cannot be smart-cast, hence the non-null assertions after the
                // explicit null check.
                data.value = Tupple2(lastA!!, lastB!!, listOf(ld1, ld2))
            }
        }

        data.addSource(ld1) {
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        return data
    }

    fun <AA, BB, CC> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>): LiveData<Tupple3<AA, BB, CC>> {
        val data = MediatorLiveData<Tupple3<AA, BB, CC>>()
        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null

        val update = {
            if (lastA != null && lastB != null && lastC != null) {
                data.value = Tupple3(lastA!!, lastB!!, lastC!!, listOf(ld1, ld2, ld3))
            }
        }

        data.addSource(ld1) {
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        data.addSource(ld3) {
            lastC = it
            update()
        }

        return data
    }

    fun <AA, BB, CC, DD> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>, ld4: LiveData<DD>): MediatorLiveData<Tupple4<AA, BB, CC, DD>> {
        val data = MediatorLiveData<Tupple4<AA, BB, CC, DD>>()
        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null
        var lastD: DD? = null

        val update = {
            if (lastA != null && lastB != null && lastC != null && lastD != null) {
                data.value = Tupple4(lastA!!, lastB!!, lastC!!, lastD!!, listOf(ld1, ld2, ld3, ld4))
            }
        }

        data.addSource(ld1){
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        data.addSource(ld3) {
            lastC = it
            update()
        }

        data.addSource(ld4) {
            lastD = it
            update()
        }

        return data
    }


}
