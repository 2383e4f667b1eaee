/*
 * Publishes connectivity state as ConnectionInfo, with a CONNECTIVITY_ACTION receiver registered
 * only while the data is observed. Each broadcast that has extras builds a ConnectionInfo from the
 * active network. The value is posted only when the chosen strategy judges it different from the
 * last one posted. The first reading always posts. lastValue survives inactive periods, so after
 * reactivation a reading equal to it is suppressed under the filtering strategies.
 */
package de.dalrodex.library.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import androidx.annotation.IntDef
import androidx.lifecycle.LiveData

import cz.jalmevel.BaseApp

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@OptIn(ExperimentalStdlibApi::class)
class NetworkLiveData(private val context: Context = BaseApp.getContext(), @NetworkLiveDataChangedStrategy private val strategy: Int = STRATEGY_ALL) : LiveData<ConnectionInfo>() {

    var lastValue: ConnectionInfo? = null

    companion object {
        const val STRATEGY_ALL = 0
        const val STRATEGY_IS_CONNECTED_CHANGED = 1
        const val STRATEGY_TYPE_CHANGED = 2

        /**
         * SOURCE retention means the check on the strategy argument is lint-only; any Int still
         * compiles and runs.
         */
        @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(STRATEGY_ALL, STRATEGY_IS_CONNECTED_CHANGED, STRATEGY_TYPE_CHANGED)
        annotation class NetworkLiveDataChangedStrategy
    }

    /**
     * STRATEGY_ALL and any unknown value count as a change. Example: under
     * STRATEGY_IS_CONNECTED_CHANGED, going from connected wifi to connected mobile returns false
     * and nothing is posted.
     */
    fun ConnectionInfo.hasChanged(newValue: ConnectionInfo, strategy: Int): Boolean {
        return when (strategy) {
            STRATEGY_IS_CONNECTED_CHANGED -> this.isConnected != newValue.isConnected
            STRATEGY_TYPE_CHANGED -> this.type != newValue.type
            else -> true
        }
    }

    /**
     * Resolved eagerly at construction, even if the data is never observed.
     */
    val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .also { Logger.logDebug("NetworkLiveData: connectivityManager = $it") }


    override fun onActive() {
        super.onActive()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        Logger.logDebug("NetworkLiveData: registerReceiver()")
        // Paired with the unregister in onInactive; LiveData calls onInactive only after onActive,
        // so the receiver is never unregistered without being registered.
        context.registerReceiver(networkReceiver, filter)
    }

    override fun onInactive() {
        super.onInactive()
        Logger.logDebug("NetworkLiveData: unregisterReceiver()")
        context.unregisterReceiver(networkReceiver)
    }

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.logDebug("NetworkLiveData: onReceive()")
            // Broadcasts without extras are dropped without reading the network.
            if (intent.extras!=null){
                // This is null when no network is active, and the null is passed on to
                // ConnectionInfo.create.
                val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
                val connectionInfo = ConnectionInfo.create(activeNetwork)

                val hasChanged = lastValue?.hasChanged(connectionInfo, strategy) ?: true
                Logger.logDebug("NetworkLiveData: onReceive() -> hasChanged($strategy) = $hasChanged")
                if (hasChanged) {
                    // Remember the posted reading so the next broadcast is compared against it.
                    lastValue = connectionInfo
                    // postValue hands delivery to the main thread; if several posts land before
                    // delivery, observers see only the latest.
                    postValue(connectionInfo)
                }
            }
        }
    }

}
