/*
 * Pairs the latest values of two LiveData sources into one LiveData of Pair; zip is an extension
 * shortcut for zipLiveData.
 */
package de.dalrodex.library.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <A, B> LiveData<A>.zip(b: LiveData<B>): LiveData<Pair<A, B>> {
    return zipLiveData(this, b)
}

fun <A, B> zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    return MediatorLiveData<Pair<A, B>>().apply {
        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            // Nothing is emitted until both sides hold a non-null value; after that, each new
            // value from either side emits a Pair with the other side's latest value.
            if (localLastA != null && localLastB != null)
                this.value = Pair(localLastA, localLastB)
        }

        addSource(a) {
            lastA = it
            update()
        }
        addSource(b) {
            lastB = it
            update()
        }
    }
}
