/*
 * Adds LiveData helpers that deliver one final value and then detach, plus small Resource and
 * logging helpers.
 */
package de.dalrodex.rother_touren.utils

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

import de.dalrodex.rother_touren.experimental.GuideDetailContainer
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status

fun <T> LiveData<Resource<T>>.observeOnce(observer: Observer<Resource<T>>) {
    this.observeForever(object: Observer<Resource<T>> {
        override fun onChanged(r: Resource<T>?) {
            // Null values and other statuses, such as loading, are ignored. On network success or
            // any error the observer removes itself before forwarding, so it fires once.
            if (r?.status == Status.SUCCESS_NETWORK || r?.status?.isError == true) {
                this@observeOnce.removeObserver(this)
                observer.onChanged(r)
            }
        }
    })
}

fun LiveData<GuideDetailContainer>.observeOnceContainer(observer: Observer<GuideDetailContainer>) {
    this.observeForever(object: Observer<GuideDetailContainer> {
        override fun onChanged(r: GuideDetailContainer?) {
            if (r?.isDataReady() == true) {
                this@observeOnceContainer.removeObserver(this)
                observer.onChanged(r)
            }
        }
    })
}

/**
 * True only for a non-null resource whose status counts as success and whose data is present.
 */
fun <T> Resource<T>?.successAndData() = this?.status?.isSuccess == true && this.data != null

/**
 * Null messages are dropped; all others are passed to i.
 */
fun iNotNull(msg: String?) {
    if(msg != null)
        i(msg)
}

// no-op
fun i(msg: String) {
}
