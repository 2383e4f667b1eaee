/*
 * Merges a local database LiveData and a network call into one refreshable LiveData of Resource
 * values, and subclasses supply the query, the call, the save step and the fetch policy.
 * Construction emits a loading state, then the first database value decides whether that data is
 * shown or a fetch starts, depending on connectivity and shouldFetch. A fetch watches the call's
 * response and detaches the database source meanwhile. On success it saves the body if needed and
 * re-attaches a fresh database query as success; on failure it re-attaches the database data
 * wrapped as an error. Calling refresh on the returned LiveData runs refreshFromNetwork.
 */
package de.dalrodex.rother_touren.google

import android.arch.lifecycle.LiveData
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import cz.jalmevel.util.NetworkUtils
import de.dalrodex.rother_touren.RefreshableLiveData
import de.dalrodex.rother_touren.getAppContext
import java.util.Objects

abstract class NetworkBoundResource<ResultType, RequestType>
@MainThread constructor() {

    private val result = object : RefreshableLiveData<Resource<ResultType>>() {
        override fun refresh() {
            this@NetworkBoundResource.refreshFromNetwork()
        }
    }

    /**
     * Holds the database source attached after a successful fetch, so the next fetch can detach it
     * and two queries never both emit.
     */
    private var successDbSource: LiveData<ResultType>? = null

    init {
        result.value = Resource.loading(null)
        val dbSource = this.loadFromDb()
        // When there is no connection, this source stays attached, so every later database change
        // is emitted as an error carrying that data.
        result.addSource(dbSource) { data ->
            if (NetworkUtils.checkConnection(getAppContext())) {
                if (shouldFetch(data)) {
                    result.removeSource(dbSource)
                    // A null result or an empty collection counts as an empty database, e.g. an
                    // empty list gives true and a list of three gives false.
                    fetchFromNetwork(dbSource, wasEmptyDb = data == null || (data as? Collection<*>)?.isEmpty() == true)
                } else {
                    setValue(Resource.success(data))
                }
            } else {
                //There is no internet connection, display data from DB even though they may not be actual
                setValue(Resource.error("No Internet Connection - Data from offline DB and may not be actual", data))
            }
        }
    }

    fun refreshFromNetwork() {
        if (NetworkUtils.checkConnection(getAppContext())) {

            val value = result.value
            // With no current value the fetch always runs; when offline, nothing happens.
            if (value == null || shouldFetch(value.data)) {
                val data = value?.data
                fetchFromNetwork(loadFromDb(), false, data == null || (data as? Collection<*>)?.isEmpty() == true)
            }
        }
    }

    @MainThread
    fun setValue(newValue: Resource<ResultType>) {
        // Skips equal values so observers are not notified twice for the same state.
        if (!Objects.equals(result.value, newValue)) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>, withLoading: Boolean = true, wasEmptyDb: Boolean = false) {
        successDbSource?.let { result.removeSource(it) }
        successDbSource = null
        if (!withLoading) {
            // we re-attach dbSource as a new source, it will dispatch its latest value quickly
            result.addSource(dbSource) { newData -> setValue(Resource.loading(newData, true)) }
        }
        val apiResponse = createCall()
        result.addSource(apiResponse) { response ->
            response?.let {
                // Both sources are detached first because MediatorLiveData rejects re-adding a
                // source with a different observer, and the branches below re-add dbSource.
                result.removeSource(apiResponse)
                result.removeSource(dbSource)
                if (it.isSuccessful) {
                    saveLastDownloadedTimestamp()
                    // A not-modified response skips saving only when the database already held
                    // data, otherwise the empty cache would be shown as success.
                    if (!wasEmptyDb && it.isNotModified) {
                        attachSuccessDbSource()
                    } else {
                        // Saving runs off the main thread, and the source is attached back on the
                        // main thread, because addSource must be called there.
                        AppExecutors.diskIO.execute {
                            processResponse(it)?.let { item -> saveCallResult(item) }
                            AppExecutors.mainThread.execute {
                                // we specially request a new live data,
                                // otherwise we will get immediately last cached value,
                                // which may not be updated with latest results received from network.
                                attachSuccessDbSource()
                            }
                        }
                    }
                } else if (it.isNetworkUnavailable) {
                    result.addSource(dbSource) { newData -> setValue(Resource.error(it.errorMessage, newData, false)) }
                } else {
                    onFetchFailed()
                    result.addSource(dbSource) { newData -> setValue(Resource.error(it.errorMessage, newData, true)) }
                }
            }
        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

    @MainThread
    private fun attachSuccessDbSource() {
        successDbSource?.let { result.removeSource(it) }
        // A new query is taken each time, so the emitted data comes from after the save.
        val source = loadFromDb()
        successDbSource = source
        result.addSource(source) { newData -> setValue(Resource.success(newData, true)) }
    }

    @WorkerThread
    protected open fun processResponse(response: ApiResponse<RequestType>): RequestType? = response.body

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    protected open fun onFetchFailed() {}

    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    @MainThread
    protected open fun saveLastDownloadedTimestamp() {}

    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

}
