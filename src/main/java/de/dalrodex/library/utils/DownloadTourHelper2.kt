/*
 * Adds one-shot LiveData observers that forward only a final value and then unregister, plus a
 * Resource success check and a null-skipping message helper.
 */
package de.dalrodex.library.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import de.dalrodex.library.experimental.GuideDetailContainer
import de.dalrodex.library.google.Resource
import de.dalrodex.library.google.Status

fun <T> LiveData<Resource<T>>.observeOnce(observer: Observer<Resource<T>>) {
    // observeForever ignores lifecycle, so removal happens only when a SUCCESS_NETWORK or error
    // status arrives; other statuses and nulls leave it registered.
    observeForever(object : Observer<Resource<T>> {
        override fun onChanged(t: Resource<T>?) {
            if (t?.status == Status.SUCCESS_NETWORK ||
                    (t?.status != null && t.status.isError())) {
                // Removal comes before forwarding, so the target gets a single value.
                this@observeOnce.removeObserver(this)
                observer.onChanged(t)
            }
        }
    })
}

fun LiveData<GuideDetailContainer>.observeOnceContainer(observer: Observer<GuideDetailContainer>) {
    observeForever(object : Observer<GuideDetailContainer> {
        override fun onChanged(t: GuideDetailContainer?) {
            if (t?.isDataReady() == true) {
                this@observeOnceContainer.removeObserver(this)
                observer.onChanged(t)
            }
        }
    })
}

/**
 * False for a null Resource, a non-success status, or null data.
 */
fun <T> Resource<T>?.successAndData() = this?.status?.isSuccess() == true && this.data != null


/**
 * Null messages are dropped; others are passed to i.
 */
fun iNotNull(msg: String?) {
    if (msg != null)
        i(msg)
}

fun i(msg: String) {
}
