/*
 * Treats refused connections and unresolved hosts as no network, offered both as a function and as
 * an extension.
 */
package de.dalrodex.rother_touren.utils

import java.net.ConnectException
import java.net.UnknownHostException

object ErrorUtils {

    fun isNetworkUnavailable(error: Throwable) = error is ConnectException || error is UnknownHostException
}

fun Throwable.isNetworkUnavailable() : Boolean = ErrorUtils.isNetworkUnavailable(this)
