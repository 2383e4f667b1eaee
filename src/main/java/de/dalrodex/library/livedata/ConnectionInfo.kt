/*
 * Wraps a platform network type, using -1 for no usable connection, and builds it from the active
 * network's state.
 */
package de.dalrodex.library.livedata

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkInfo

@SuppressLint("MissingPermission")
data class ConnectionInfo(
    val type: Int
) {

    val isConnected: Boolean
        get() = type != TYPE_NO_INTERNET

    /**
     * Unlike isConnected, this is fixed at construction; equality compares only type.
     */
    val isMobileData: Boolean = type == ConnectivityManager.TYPE_MOBILE

    companion object {

        /**
         * A null network, or one that is neither connected nor connecting, gives -1; otherwise the
         * network's own type is kept.
         */
        fun create(activeNetwork: NetworkInfo?): ConnectionInfo {
            val type: Int = activeNetwork?.let { networkInfo ->
                if (networkInfo.isConnectedOrConnecting) {
                    activeNetwork.type
                } else {
                    TYPE_NO_INTERNET
                }
            } ?: TYPE_NO_INTERNET
            return ConnectionInfo(type)
        }

        const val TYPE_NO_INTERNET = -1
    }
}
