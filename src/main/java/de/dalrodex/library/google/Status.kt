/*
 * Lists six load states in three pairs: success, error and loading, each from database or network.
 * The predicates test which pair a state is in, and finished means any state that is not loading.
 */
package de.dalrodex.library.google

enum class Status {
    SUCCESS_DB,
    SUCCESS_NETWORK,


    ERROR_NO_CONNECTION,
    ERROR_NETWORK,


    LOADING_DB,
    LOADING_NETWORK;

    fun isSuccess() = this == SUCCESS_DB || this == SUCCESS_NETWORK
    fun isError() = this == ERROR_NO_CONNECTION || this == ERROR_NETWORK
    fun isLoading() = this == LOADING_DB || this == LOADING_NETWORK

    fun isFinished() = !isLoading()

}
