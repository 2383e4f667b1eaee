/*
 * Six statuses pair an outcome (success, error, loading) with a source (app or network); each
 * helper tests its argument, not the constant it is called on, against the two matching values.
 */
package de.dalrodex.library.google;

/**
 * Status of a resource that is provided to the UI.
 */
public enum StatusOrig {
    SUCCESS_APP,
    SUCCESS_NETWORK,
    ERROR_APP,
    ERROR_NETWORK,
    LOADING_APP,
    LOADING_NETWORK;

    public boolean isSuccess(StatusOrig statusE) {
        return statusE == SUCCESS_APP || statusE == SUCCESS_NETWORK;
    }

    public boolean isError(StatusOrig statusE) {
        return statusE == ERROR_APP || statusE == ERROR_NETWORK;
    }

    public boolean isLoading(StatusOrig statusE) {
        return statusE == LOADING_APP || statusE == LOADING_NETWORK;
    }
}
