/*
 * Base for tuples of combined LiveData results: subclasses supply their values through toListAny,
 * and status, error text and readiness are all derived from that list by TuppleHelper.
 */
package de.dalrodex.library.experimental

import androidx.lifecycle.LiveData

abstract class TuppleBase(val sourceLiveData: List<LiveData<*>>) : IResource, IRefreshable {
    /**
     * Lazy, so the abstract toListAny runs after subclass fields are set; the result is then
     * cached for this instance.
     */
    override val statusE: EternalStatus by lazy {
        TuppleHelper.resolveStatus(toListAny(), this)
    }

    override val errorsText: String by lazy {
        TuppleHelper.resolveErrorMsg(toListAny())
    }

    var isDirty = false

    protected abstract fun toListAny(): List<Any?>

    override fun refresh() {
        sourceLiveData.forEach { (it as? IRefreshable)?.refresh() }
    }

    open fun isDataReady(): Boolean {
        return TuppleHelper.allDataReady(toListAny())
    }

    open fun reset() {
        isDirty = true
    }
}
