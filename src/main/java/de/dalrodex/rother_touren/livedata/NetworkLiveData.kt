/*
 * Publishes connectivity state as ConnectionInfo while observed, registering for connectivity
 * broadcasts on activation and unregistering on deactivation. Each broadcast rebuilds the state
 * from the active network and posts it only if the chosen strategy judges it changed from the last
 * posted value.
 */
package de.dalrodex.rother_touren.livedata

import android.arch.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.support.annotation.IntDef

import cz.jalmevel.BaseApp

import kotlin.annotation.AnnotationRetention

class NetworkLiveData @JvmOverloads constructor(
    private val context: Context = BaseApp.getContext(),
    @NetworkLiveDataChangedStrategy private val strategy: Int = STRATEGY_ALL) : LiveData<ConnectionInfo>() {

    /**
     * Holds the last posted value, against which each broadcast is compared according to the
     * strategy.
     */
    var lastValue: ConnectionInfo? = null

    val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    init {
        Logger.logDebug("NetworkLiveData: connectivityManager = $connectivityManager")
    }

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.logDebug("NetworkLiveData: onReceive()")
            // Broadcasts without extras are ignored entirely and never reach the last-value
            // comparison.
            intent.extras?.run {
                val activeNetwork = connectivityManager.activeNetworkInfo
                val newValue = ConnectionInfo.create(activeNetwork)
                // The first broadcast always posts because lastValue is null. Example with
                // STRATEGY_TYPE_CHANGED: going from mobile to wifi posts, while a repeated wifi
                // broadcast does not.
                val hasChanged = lastValue?.hasChanged(newValue, strategy) ?: true
                Logger.logDebug("NetworkLiveData: onReceive() -> hasChanged($strategy) = $hasChanged")
                if (hasChanged) {
                    lastValue = newValue
                    postValue(newValue)
                }
            }
        }
    }

    override fun onActive() {
        super.onActive()
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        Logger.logDebug("NetworkLiveData: registerReceiver()")
        // Registration pairs with LiveData going from zero to one active observer, so the receiver
        // is registered once per active period and removed in onInactive.
        context.registerReceiver(networkReceiver, intentFilter)
    }

    override fun onInactive() {
        super.onInactive()
        Logger.logDebug("NetworkLiveData: unregisterReceiver()")
        context.unregisterReceiver(networkReceiver)
    }

    /**
     * STRATEGY_ALL, and any other value, reports a change every time; the other two strategies
     * compare only connectedness or only the type.
     */
    fun ConnectionInfo.hasChanged(newValue: ConnectionInfo, @NetworkLiveDataChangedStrategy strategy: Int): Boolean {
        return when (strategy) {
            STRATEGY_IS_CONNECTED_CHANGED -> when {
                isConnected == newValue.isConnected -> false
                else -> true
            }
            STRATEGY_TYPE_CHANGED -> when {
                type == newValue.type -> false
                else -> true
            }
            else -> true
        }
    }

    companion object {
        const val STRATEGY_ALL = 0
        const val STRATEGY_IS_CONNECTED_CHANGED = 1
        const val STRATEGY_TYPE_CHANGED = 2

        /**
         * IntDef limits ints carrying this annotation to the three strategy constants under lint
         * checks.
         */
        @IntDef(STRATEGY_ALL, STRATEGY_IS_CONNECTED_CHANGED, STRATEGY_TYPE_CHANGED)
        @Retention(AnnotationRetention.SOURCE)
        annotation class NetworkLiveDataChangedStrategy
    }
}
