/*
 * Turns a list of mixed values, some of them Resource wrappers, into one EternalStatus and one
 * joined error message. resolveStatus collects the status of each Resource and decides whether
 * data is ready, either from the optional TuppleBase or from allDataReady. It then picks a
 * loading, loaded or error outcome depending on whether any collected status is still loading. The
 * private predicates each scan that collected status list.
 */
package de.dalrodex.library.experimental

import de.dalrodex.library.google.Resource
import de.dalrodex.library.google.Status
import de.dalrodex.library.livedata.Logger

object TuppleHelper {

    /**
     * Entries that are not a Resource add no status, so with no Resource at all finished() is
     * true. Example: data not ready and statuses [LOADING_NETWORK, SUCCESS_DB] give IS_LOADING,
     * while data ready and [SUCCESS_DB] give FINISHED_WITH_DATA.
     */
    fun resolveStatus(list: List<Any?>,cont:TuppleBase? = null): EternalStatus {
        var statuses = ArrayList<Status>()
        val arr = list.flatMap {
            if (it is Resource<*>) {
                statuses.add(it.status)
                listOf(it.data)
            } else {
                emptyList<Any>()
            }
        }
        // A given cont decides readiness through its isDataReady(); otherwise the original list is
        // checked, not the unwrapped data in arr.
        var dataReady = cont?.isDataReady()  ?: allDataReady(list)

        Logger.logDebug(list.joinToString() + " \n allDataReady() = " + allDataReady(arr))

        return if (!dataReady) {
            if (finished(statuses))
                // errorNetwork is false whenever any ERROR_NO_CONNECTION is present, so a mix of
                // both error kinds ends as ERROR_NO_INTERNET.
                if (errorNetwork(statuses)) {
                    EternalStatus.ERROR_NETWORK
                } else if (errorNoConnection(statuses)) {
                    EternalStatus.ERROR_NO_INTERNET
                } else {
                    Logger.logCrashlyticsWithCatlog("TuppleHelper:resolveStatus(), else branch (shoudln't be here!)");
                    EternalStatus.FINISHED_WITH_DATA
                }
            else {
                EternalStatus.IS_LOADING
            }
        } else {
            if (finished(statuses))
                EternalStatus.FINISHED_WITH_DATA
            else
                EternalStatus.IS_LOADING_WITH_DATA

        }
    }

    /**
     * Each Resource contributes its message and every other entry contributes null, both through
     * addNullable; the collected strings are joined with a blank line between them.
     */
    fun resolveErrorMsg(list: List<Any?>): String {
        var descriptions = ArrayList<String?>()
        list.forEach {
            if (it is Resource<*>) {
                descriptions.addNullable(it.message)
            } else {
                descriptions.addNullable(null)
            }
        }
        return descriptions.joinToString("\n\n")
    }

    private fun loading(statuses: List<Status>): Boolean {
        return statuses.any { it == Status.LOADING_DB || it == Status.LOADING_NETWORK }
    }

    private fun loadingNetwork(statuses: List<Status>): Boolean {
        return statuses.any { it == Status.LOADING_NETWORK }
    }

    private fun finished(statuses: List<Status>): Boolean {
        return !loading(statuses)
    }

    private fun errorNetwork(statuses: List<Status>): Boolean {
        return statuses.any { it == Status.ERROR_NETWORK } && !statuses.any { it == Status.ERROR_NO_CONNECTION }
    }

    private fun errorNoConnection(statuses: List<Status>): Boolean {
        return statuses.any { it == Status.ERROR_NO_CONNECTION }
    }

    private fun success(statuses: List<Status>): Boolean {
        return statuses.all { it == Status.SUCCESS_NETWORK || it == Status.SUCCESS_DB }
    }

    /**
     * False if any element is null or an empty list, or is a Resource whose data is null or an
     * empty list. Example: [Resource with data [], "x"] gives false.
     */
    fun allDataReady(datas: List<Any?>): Boolean {
        if (datas.noneNull()) {
            datas.forEach {
                // an empty list counts as missing data, like null
                if (it is Resource<*>) {
                    val o = it.data
                    if (o == null) {
                        return false
                    }
                    if (o is List<*> && o.isEmpty()) {
                        return false
                    }
                }
                if (it is List<*>) {
                    if (it.isEmpty())
                        return false
                }
                if (it == null)
                    return false
            }
            return true
        } else {
            return false
        }
    }
}
