/*
 * Runs a sticky foreground service that records location updates in memory. On creation it starts
 * observing LocationLiveData with itself as lifecycle owner and appends each non-null fix to a
 * list. It then promotes itself to the foreground with an ongoing notification.
 */
package de.dalrodex.rother_touren.fragments

import android.app.Notification
import android.app.Service
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleService
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import de.dalrodex.library.recording.createNotificationChannel
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.google.CommonLocation
import de.dalrodex.rother_touren.google.LocationLiveData

class RecordService : LifecycleService(), LifecycleObserver {

    /**
     * Created with the service as context; the fixes collected from it stay in memory only and are
     * lost when the service is destroyed.
     */
    private val location = LocationLiveData(this)
    private val data: MutableList<CommonLocation> = mutableListOf()

    override fun onCreate() {
        super.onCreate()
        handle()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and handle again with an empty list.
        return Service.START_STICKY
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun logLifecycleState() {
        val state = lifecycle.currentState
        Log.i("LLL", "Lifecycle.Event.ON_ANY: ${state.name}")
    }

    private fun handle() {
        Log.i("LLL", "starting")
        // With the service as owner, LiveData delivers fixes only while its lifecycle is at least
        // STARTED and removes the observer on destroy.
        location.observe(this, Observer {
            it?.let {
                data.add(it)
                Log.i("LLL", it.toString())
            }
        })
        // Called in onCreate, so the service is in the foreground before any start command is
        // handled; 12 is the notification id.
        startForeground(12, buildForegroundNotification("Route number 1"))
    }

    private fun buildForegroundNotification(filename: String): Notification {
        // Android 8.0 and later need the channel; older builders ignore the id.
        val b = NotificationCompat.Builder(this, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(this) else "")

        // Ongoing, so the user cannot swipe the notification away while recording runs.
        b.setOngoing(true)

        b.setContentTitle(getString(R.string.recording))
                .setContentText(filename)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(getString(R.string.recording))

        return b.build()
    }
}
