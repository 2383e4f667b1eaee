/*
 * Six load states, each coming from the app or from the network; the helpers group both sources of
 * one kind.
 */
package de.dalrodex.rother_touren.google;

public enum StatusOrig {
    SUCCESS_APP,
    SUCCESS_NETWORK,
    ERROR_APP,
    ERROR_NETWORK,
    LOADING_APP,
    LOADING_NETWORK;

    /**
     * Tests the argument, not the constant it is called on: ERROR_APP.isSuccess(SUCCESS_NETWORK)
     * returns true.
     */
    public boolean isSuccess(StatusOrig v) {
        return v == SUCCESS_APP || v == SUCCESS_NETWORK;
    }

    public boolean isError(StatusOrig v) {
        return v == ERROR_APP || v == ERROR_NETWORK;
    }

    public boolean isLoading(StatusOrig v) {
        return v == LOADING_APP || v == LOADING_NETWORK;
    }
}
