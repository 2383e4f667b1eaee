/*
 * Contract for objects that report load status, error messages and per-source statuses, and can
 * retry.
 */
package de.dalrodex.rother_touren.utils

import de.dalrodex.library.google.Status

interface Resourcable {
    fun isDataNotNull(): Boolean

    fun hasErrorWithNoData(): Boolean

    fun fetchAgain()

    val errors: List<String>

    val singleStatuses: List<String>

    val status: Status
}
