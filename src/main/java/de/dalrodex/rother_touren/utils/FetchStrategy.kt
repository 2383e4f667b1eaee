/*
 * Decides whether a model type should be downloaded again from the last successful download time
 * kept in ConfigUtils: guides once more than a day has passed, tours every time.
 */
package de.dalrodex.rother_touren.utils

import java.util.Date

object FetchStrategy {
    fun shouldFetch(type: ModelType): Boolean {
        val lastDownloadTime = getLastSuccessDownloadTime(type)
        val nowTime = Date().time

        val diff = nowTime - lastDownloadTime
        return when (type) {
            ModelType.ALL_GUIDES -> {
                // 86,400,000 ms; the Int product fits before widening to Long.
                diff > 24 * 60 * 60 * 1000 // A day in millis
            }
            ModelType.ALL_TOURS -> {
                true // Always fetch
            }
        }
    }

    fun getLastSuccessDownloadTime(type: ModelType): Long {
        return ConfigUtils.getLastSuccessDownloadTime(type)
    }

    fun setLastSuccessDownload(type: ModelType) {
       ConfigUtils.setLastSuccessDownload(type)
    }

    fun resetLastSuccessDownload(type: ModelType) {
       // Storing 0 makes diff the whole epoch time, so the next guides check fetches.
       ConfigUtils.setLastSuccessDownload(type, 0)
    }

    fun getKey(type: ModelType): String? {
        return when (type) {
            ModelType.ALL_GUIDES -> "LastFetched.ALL_GUIDES"
            ModelType.ALL_TOURS -> null
        }
    }

    enum class ModelType {
        ALL_GUIDES,
        ALL_TOURS
    }
}
