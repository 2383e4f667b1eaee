package de.dalrodex.rother_touren.google

/**
 * Status of a resource that is provided to the UI.
 */
enum class Status {
    /**
     * The DB and network variants of each state let callers see where the data came from.
     */
    SUCCESS_DB,
    SUCCESS_NETWORK,
    ERROR_NO_CONNECTION,
    ERROR_NETWORK,
    LOADING_DB,
    LOADING_NETWORK;

    fun isSuccess() = this == SUCCESS_DB || this == SUCCESS_NETWORK
    fun isError() = this == ERROR_NO_CONNECTION || this == ERROR_NETWORK
    fun isLoading() = this == LOADING_DB || this == LOADING_NETWORK
    /**
     * Finished means any success or error, never either loading state.
     */
    fun isFinished() = !isLoading()
}
