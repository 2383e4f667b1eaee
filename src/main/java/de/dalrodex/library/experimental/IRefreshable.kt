package de.dalrodex.library.experimental

/**
 * Implementations reload data without rebuilding observers.
 */
interface IRefreshable {
    /**
     * Only repull the data
     */
    fun refresh()
}
