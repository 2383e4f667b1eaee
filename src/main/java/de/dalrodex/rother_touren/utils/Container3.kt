/*
 * Bundles three independently loaded values into one Resourcable view. Status, error messages and
 * per-slot statuses are derived only from slots that are Resource instances, and fetchAgain
 * refreshes only slots that are NetworkBoundResource. Slots of other types, such as plain strings,
 * are carried along but skipped by these checks.
 */
package de.dalrodex.rother_touren.utils

import de.dalrodex.rother_touren.google.NetworkBoundResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status

class Container3<out A, out B, out C>(val a: A?, val b: B?, val c: C?):Resourcable {

    override fun isDataNotNull(): Boolean =
        a != null && b != null && c != null

    // The most significant status among the contained resources wins
    override val status: Status
        get() {
            val list = ArrayList<Status>()
            for (item in listOf<Any?>(a, b, c)) {
                val s = (item as? Resource<*>)?.status
                if (s != null) list.add(s)
            }
            // For example, slot statuses SUCCESS_DB, LOADING_NETWORK and ERROR_NETWORK give
            // ERROR_NETWORK. When no slot is a Resource, the list is empty and SUCCESS_DB results.
            return when {
                list.contains(Status.ERROR_NO_CONNECTION) -> Status.ERROR_NO_CONNECTION
                list.contains(Status.ERROR_NETWORK) -> Status.ERROR_NETWORK
                list.contains(Status.LOADING_NETWORK) -> Status.LOADING_NETWORK
                list.contains(Status.LOADING_DB) -> Status.LOADING_DB
                list.contains(Status.SUCCESS_NETWORK) -> Status.SUCCESS_NETWORK
                else -> Status.SUCCESS_DB
            }

        }

    override val singleStatuses: List<String>
        get() {
            val list = ArrayList<String>()
            for (item in listOf<Any?>(a, b, c)) {
                // A null or non-Resource slot yields the text "null", so the list always has three
                // entries in slot order.
                list.add((item as? Resource<*>)?.status.toString())
            }
            return list
        }

    override val errors: List<String>
        get() {
            val list = ArrayList<String>()
            for (item in listOf<Any?>(a, b, c)) {
                val s = (item as? Resource<*>)?.message
                if (s != null) list.add(s)
            }
            return list

        }

    override fun hasErrorWithNoData(): Boolean {
        val list = listOf<Any?>(a, b, c)
        for (xx in list)
            if (xx is Resource<*>) {
                // An error is tolerated while the slot still has data; only an error status
                // combined with null data counts.
                if (xx.status.isError() && xx.data == null) return true
            }
        return false
    }

    override fun fetchAgain() {
        if (a is NetworkBoundResource<*>) a.refreshFromNetwork()
        if (b is NetworkBoundResource<*>) b.refreshFromNetwork()
        if (c is NetworkBoundResource<*>) c.refreshFromNetwork()
    }
}
