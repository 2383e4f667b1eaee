package de.dalrodex.library.recording

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import de.dalrodex.library.R

private const val RECORDING_CHANNEL_ID = "recording"

/**
 * Creates (or keeps) the notification channel of the recording service and returns its id.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createNotificationChannel(context: Context): String {
    val channel = NotificationChannel(RECORDING_CHANNEL_ID, context.getString(R.string.recording), NotificationManager.IMPORTANCE_LOW)
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    return RECORDING_CHANNEL_ID
}
