package de.dalrodex.rother_touren.experimental

/**
 * Implementations reload data without rebuilding observers.
 */
interface IRefreshable {
    /**
     * Only repull the data
     */
    fun refresh()
}
