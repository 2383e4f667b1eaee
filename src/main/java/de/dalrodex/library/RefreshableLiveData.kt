/*
 * Combines MediatorLiveData with IRefreshable as a common base type.
 */
package de.dalrodex.library

import androidx.lifecycle.MediatorLiveData

import de.dalrodex.library.experimental.IRefreshable

abstract class RefreshableLiveData<T>: MediatorLiveData<T>(), IRefreshable
