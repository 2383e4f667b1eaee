/*
 * Shared executors: one thread for disk work, a pool of three for network work, and one that posts
 * tasks to the main looper.
 */
package de.dalrodex.library.google

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    val diskIO = Executors.newSingleThreadExecutor()!!
    val networkIO = Executors.newFixedThreadPool(3)
    val mainThread = MainThreadExecutor()


    class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
