/*
 * Callbacks for the outcome of a DownloadTourHelper; both default to doing nothing.
 */
package de.dalrodex.library.utils

interface IDownloadTourHelperDelegate {

    fun successDownload(downloadHelper: DownloadTourHelper) {}

    fun failedDownload(downloadHelper: DownloadTourHelper) {}
}
