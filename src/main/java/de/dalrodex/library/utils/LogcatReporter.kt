package de.dalrodex.library.utils

import android.os.Process
import android.util.Log

/**
 * Crash reporting: an uncaught exception is written to the log before the previous handler
 * ends the process, and the error e-mail carries this process's recent log.
 */
object LogcatReporter {
    private const val TAG = "LogcatReporter"

    @JvmStatic
    fun install() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e(TAG, "Uncaught exception in ${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    @JvmStatic
    fun getLogCat(): String {
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "500", "--pid=${Process.myPid()}"))
            process.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            "logcat not available: ${e.message}"
        }
    }
}
