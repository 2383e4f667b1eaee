/*
 * Runs a foreground service that collects device locations. On creation it observes
 * LocationLiveData with itself as lifecycle owner, appending each non-null fix to an in-memory
 * list and logging it, then promotes itself to the foreground with an ongoing notification. The
 * list lives only in this instance. START_STICKY asks the system to recreate the service after it
 * is killed.
 */
package de.dalrodex.library.fragments

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import de.dalrodex.library.R
import de.dalrodex.library.google.CommonLocation
import de.dalrodex.library.google.LocationLiveData
import de.dalrodex.library.recording.createNotificationChannel

class RecordService : LifecycleService(), LifecycleObserver {

    private val location = LocationLiveData(this)
    private val data = mutableListOf<CommonLocation>()

    override fun onCreate() {
        super.onCreate()
        handle()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return Service.START_STICKY
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun logLifecycleState() {
        val lifecycle = lifecycle
        Log.i("LLL", "Lifecycle.Event.ON_ANY: " + lifecycle.currentState.name)
    }

    private fun handle() {
        Log.i("LLL", "starting")
        // LiveData delivers values only while the owner is at least STARTED, which a
        // LifecycleService reaches once it is started. Observation ends when the service is
        // destroyed.
        location.observe(this, Observer {
            if (it != null) {
                data.add(it)
                Log.i("LLL", it.toString())
            }
        })

        // The notification's content text is a fixed label passed in as filename.
        startForeground(12, buildForegroundNotification("Route number 1"))
    }

    private fun buildForegroundNotification(filename: String): Notification {
        // Android 8.0 and later need the channel; older builders ignore the id.
        val b = NotificationCompat.Builder(this, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(this) else "")

        // An ongoing notification cannot be swiped away by the user while recording runs.
        b.setOngoing(true)

        b.setContentTitle(getString(R.string.recording)).setContentText(filename)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setTicker(getString(R.string.recording))

        return b.build()
    }
}
