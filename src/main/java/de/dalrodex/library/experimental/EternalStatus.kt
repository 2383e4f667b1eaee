/*
 * Loading and error states, which tell loading with data apart from loading without it.
 */
package de.dalrodex.library.experimental

enum class EternalStatus {
    ERROR_NO_INTERNET,
    ERROR_NETWORK,
    FINISHED_WITH_DATA,
    IS_LOADING,
    IS_LOADING_WITH_DATA
}
