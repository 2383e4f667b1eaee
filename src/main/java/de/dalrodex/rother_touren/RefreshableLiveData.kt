/*
 * Base type for mediator live data that can also be refreshed through IRefreshable.
 */
package de.dalrodex.rother_touren

import android.arch.lifecycle.MediatorLiveData

import de.dalrodex.rother_touren.experimental.IRefreshable

abstract class RefreshableLiveData<T>() : MediatorLiveData<T>(), IRefreshable
