/*
 * Wraps a network type constant, with -1 meaning no connection; create maps a missing network, or
 * one neither connected nor connecting, to -1 and otherwise keeps its type.
 */
package de.dalrodex.rother_touren.livedata

import android.net.ConnectivityManager
import android.net.NetworkInfo

data class ConnectionInfo(val type: Int) {
    val isMobileData: Boolean
        get() = type == ConnectivityManager.TYPE_MOBILE
    val isConnected: Boolean
        get() = type != TYPE_NO_INTERNET

    companion object {
        const val TYPE_NO_INTERNET = -1

        fun create(activeNetwork: NetworkInfo?): ConnectionInfo {
            return ConnectionInfo(
                if (activeNetwork?.isConnectedOrConnecting == true) activeNetwork.type
                else TYPE_NO_INTERNET)
        }
    }
}
