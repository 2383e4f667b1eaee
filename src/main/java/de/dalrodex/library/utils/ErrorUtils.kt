/*
 * Treats connection refusals and unresolved hosts, including their subclasses, as a missing
 * network.
 */
package de.dalrodex.library.utils

import java.net.ConnectException
import java.net.UnknownHostException

object ErrorUtils {

    fun isNetworkUnavailable(error: Throwable): Boolean {
        return error is ConnectException || error is UnknownHostException
    }

}
