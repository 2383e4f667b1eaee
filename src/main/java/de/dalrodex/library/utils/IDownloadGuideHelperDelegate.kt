/*
 * Download result callbacks; both have empty defaults, so implementers override only what they
 * need.
 */
package de.dalrodex.library.utils

interface IDownloadGuideHelperDelegate {

    fun successDownload(downloadHelper: DownloadGuideHelper) {}

    fun failedDownload(downloadHelper: DownloadGuideHelper) {}
}
