/*
 * Decides whether a model type needs downloading again, based on the last successful download time
 * kept by ConfigUtils.
 */
package de.dalrodex.library.utils

import java.util.Date

object FetchStrategy {
    enum class ModelType {
        ALL_GUIDES,
        ALL_ANNIVERSARY_GUIDES,
        ALL_TOURS
    }

    /**
     * Guides are refetched only once more than 86,400,000 ms (one day) have passed, and a reset
     * time of 0 makes that true at once; every other type always fetches.
     */
    fun shouldFetch(type:ModelType):Boolean {
        val elapsedTime = Date().getTime() - getLastSuccessDownloadTime(type)

        return when(type) {
            // refetch after one day (in milliseconds)
            ModelType.ALL_GUIDES -> elapsedTime > 86400000L
            else -> true
        }
    }

    fun getLastSuccessDownloadTime(type: ModelType):Long {
        return ConfigUtils.getLastSuccessDownloadTime(type)
    }

    fun setLastSuccessDownload(type:ModelType): Unit {
        ConfigUtils.setLastSuccessDownload(type)
    }

    fun resetLastSuccessDownload(type: ModelType): Unit {
        ConfigUtils.setLastSuccessDownload(type, 0)
    }

    fun getKey(type:ModelType):String? {
        return when (type) {
            ModelType.ALL_GUIDES -> "LastFetched.ALL_GUIDES"
            else -> null
        }
    }
}
