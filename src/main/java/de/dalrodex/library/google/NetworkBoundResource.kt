package de.dalrodex.library.google

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import cz.jalmevel.util.NetworkUtils
import de.dalrodex.library.RefreshableLiveData
import de.dalrodex.library.getAppContext

/**
 * A generic class that can provide a resource backed by both the sqlite database and the network.
 */
abstract class NetworkBoundResource<ResultType, RequestType> @MainThread constructor() {
    // Called to save the result of the API response into the database.
    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    // Called with the data in the database to decide whether to fetch potentially updated data
    // from the network.
    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    // Called to get the cached data from the database.
    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    // Called to create the API call.
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    // Called when the fetch fails.
    @MainThread
    protected open fun onFetchFailed() {}

    // returns a LiveData that represents the resource, implemented
    // in the base class.
    private val result: RefreshableLiveData<Resource<ResultType>> = object : RefreshableLiveData<Resource<ResultType>>() {
        override fun refresh() {
           refreshFromNetwork()
        }
    }

    // The DB source currently attached after a successful fetch.
    private var savedDbSource: LiveData<ResultType>? = null

    @MainThread
    private fun reloadFromDb() {
        savedDbSource?.let { result.removeSource(it) }
        val source = loadFromDb()
        savedDbSource = source
        result.addSource(source) { newData: ResultType? ->
            setValue(Resource.success(newData, true))
        }
    }

    /**
     * Runs only when connected, and only if there is no value yet or shouldFetch agrees. An empty
     * or null cache sets wasEmptyDb, so a 304 still leads to a save and reload.
     */
    fun refreshFromNetwork() {
        if (NetworkUtils.checkConnection(getAppContext())) {
            val localdata = result.getValue()
            if (localdata == null || shouldFetch(localdata.data)) {
                // withLoading=false re-shows the DB data as loading while the call runs.
                fetchFromNetwork(loadFromDb(), false, (localdata?.data == null || ((localdata?.data is Collection<*>) && (localdata?.data as Collection<*>).isEmpty())))
            }
        }
    }

    internal fun setValue(newValue: Resource<ResultType>) {
        // Values equal to the current one are dropped to avoid redundant notifications.
        if (result.getValue() != newValue) result.value = newValue
    }

    // Returns a LiveData object that represents the resource that's implemented
    // in the base class.
    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

    private fun fetchFromNetwork(
        dbSource: LiveData<ResultType>,
        withLoading: Boolean = true,
        wasEmptyDb: Boolean = false
    ) {
        if (!withLoading) {
            // load old data from db marked as loading.
            result.addSource(dbSource) {
                data: ResultType? ->
                setValue(Resource.loading(data, true))
            }
        }

        val apiResponse = createCall()
        result.addSource(
            apiResponse
        ) { response: ApiResponse<RequestType>? ->
            if (response == null) {
                // A null emission is skipped and the sources stay attached until a real response
                // arrives.
                return@addSource;
            }
            // Both sources are detached first. After this, only a fresh loadFromDb feeds the
            // result.
            result.removeSource(apiResponse)
            result.removeSource(dbSource)
            if (response.isSuccessful()) {
                saveLastDownloadedTimestamp()
                // A 304 with a non-empty cache means the DB is current, so nothing is saved.
                if (!wasEmptyDb && response.isNotModified()) {
                    // everything up to date.
                    reloadFromDb()

                } else {
                    // Saving happens off the main thread. Re-attaching the DB source must happen
                    // on the main thread, because addSource is main-thread only.
                    AppExecutors.diskIO.execute(Runnable {
                        val data = processResponse(response)
                        // The if guards only saveCallResult. The DB reload below runs even when
                        // data is null.
                        if (data != null)
                            saveCallResult(data)//data could be null sometimes
                            AppExecutors.mainThread.execute(Runnable {
                                reloadFromDb()
                            })
                    })
                }
            } else {
                // do we have a local data and is it necessary to add source dbsource again.
                if (response.isNetworkUnavailable) {
                    // When the network is unavailable, the third argument is false and
                    // onFetchFailed is not called.
                    result.addSource(dbSource) {
                        data: ResultType? ->
                        setValue(Resource.error(response.errorMessage, data, false))
                    }
                } else {
                    onFetchFailed()
                    result.addSource(dbSource) {
                        data: ResultType? ->
                        setValue(Resource.error(response.errorMessage, data, true))
                    }
                }
            }
        }
    }

    @WorkerThread
    protected open fun processResponse(response: ApiResponse<RequestType>): RequestType? {
        return response.body
    }

    protected open fun saveLastDownloadedTimestamp() {

    }

    init {
        // The result starts as loading with no data until the DB emits.
        result.value = Resource.loading(null)
        val dbSource = loadFromDb()
        result.addSource(dbSource) { data: ResultType? ->
            if (NetworkUtils.checkConnection(getAppContext())) {
                if (shouldFetch(data)) {
                    // Detached here because fetchFromNetwork with withLoading true does not re-add
                    // it.
                    result.removeSource(dbSource)
                    fetchFromNetwork(dbSource,
                        wasEmptyDb = data == null || ((data is Collection<*>) && (data as Collection<*>).isEmpty())
                    )
                } else {
                    setValue(Resource.success(data))
                }
            } else {
                setValue(Resource.error("No Internet Connection - Data from offline DB and may not be actual", data))
            }
        }
    }
}
