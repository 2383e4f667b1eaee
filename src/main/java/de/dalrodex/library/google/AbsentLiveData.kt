package de.dalrodex.library.google

import androidx.lifecycle.LiveData

/**
 * A LiveData that holds null: what a view model hands on while it has no id to load.
 */
class AbsentLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}
