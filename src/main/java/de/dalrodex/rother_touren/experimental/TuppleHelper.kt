/*
 * Reduces a tuple's values to one EternalStatus and one error text. resolveStatus gathers the
 * Status of every Resource entry, then branches on whether all data is ready: without ready data,
 * loading wins, then a missing connection over a network error; with ready data, it reports either
 * finished or still loading. resolveErrorMsg and allDataReady read the same list independently.
 */
package de.dalrodex.rother_touren.experimental

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.livedata.Logger

object TuppleHelper {
    /**
     * Non-Resource entries add no status, so a list without any Resource has an empty status list;
     * with ready data that yields FINISHED_WITH_DATA, since finished is just the absence of
     * loading.
     */
    fun resolveStatus(list: List<Any?>, cont: TuppleBase? = null): EternalStatus {
        val allStatus = mutableListOf<Status>()
        val data = mutableListOf<Any?>()
        for (v in list) {
            if (v is Resource<*>) {
                allStatus.add(v.status)
                data.add(v.data)
            }
        }
        // cont's isDataReady is preferred so a subclass override decides readiness; otherwise the
        // raw list is checked.
        val allDataReady = cont?.isDataReady() ?: allDataReady(list)
        Logger.logDebug(list.joinToString() + " \n allDataReady() = " + allDataReady(data))

        when {
            // Example: data not ready with statuses [LOADING_DB, ERROR_NO_CONNECTION] returns
            // IS_LOADING, because loading is checked first.
            !allDataReady -> when {
                loading(allStatus) -> return EternalStatus.IS_LOADING
                errorNetwork(allStatus) -> return EternalStatus.ERROR_NETWORK
                errorNoConnection(allStatus) -> return EternalStatus.ERROR_NO_INTERNET
                else -> {
                    Logger.logCrashlyticsWithCatlog("TuppleHelper:resolveStatus(), else branch (shoudln't be here!)")
                    return EternalStatus.FINISHED_WITH_DATA
                }
            }

            else -> when {
                finished(allStatus) -> return EternalStatus.FINISHED_WITH_DATA
                else -> return EternalStatus.IS_LOADING_WITH_DATA
            }
        }
    }

    /**
     * Entries that aren't a Resource are skipped, and the messages are separated by a blank line.
     */
    fun resolveErrorMsg(list: List<Any?>): String {
        val errors = mutableListOf<String?>()
        for (v in list) {
            (v as? Resource<*>)?.let {
                errors.addNullable(it.message)
            }
        }
        return errors.joinToString(separator = "\n\n")
    }

    private fun loading(status: List<Status>): Boolean {
        return status.any { it == Status.LOADING_DB || it == Status.LOADING_NETWORK }
    }

    private fun loadingNetwork(status: List<Status>): Boolean {
        return status.contains(Status.LOADING_NETWORK)
    }

    private fun finished(status: List<Status>): Boolean {
        return !loading(status)
    }

    private fun errorNetwork(status: List<Status>): Boolean {
        // a missing connection takes priority over a network error
        return status.contains(Status.ERROR_NETWORK) && !status.contains(Status.ERROR_NO_CONNECTION)
    }

    private fun errorNoConnection(status: List<Status>): Boolean {
        return status.contains(Status.ERROR_NO_CONNECTION)
    }

    private fun success(status: List<Status>): Boolean {
        return status.all {
            it == Status.SUCCESS_NETWORK
                    || it == Status.SUCCESS_DB
        }
    }

    /**
     * Each entry is checked in turn: a Resource needs non-null data, which must also be non-empty
     * if it is a List, and a bare List must be non-empty. Example: a list holding one Resource
     * whose data is emptyList() returns false.
     */
    fun allDataReady(datas: List<Any?>): Boolean {
        // true only when every entry holds non-null, non-empty data
        if (!datas.noneNull()) return false
        for (data in datas) {
            when (data) {
                is Resource<*> -> {
                    if (data.data == null) return false
                    (data.data as? List<*>)?.let {
                        if (it.isEmpty()) return false
                    }
                }
            }

            when (data) {
                is List<*> -> {
                    if (data.isEmpty()) return false
                }
            }


            if (data == null) return false
        }
        return true
    }
}
