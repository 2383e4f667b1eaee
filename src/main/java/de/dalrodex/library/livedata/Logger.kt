/*
 * Gathers logging entry points. The debug and crash logging calls all end in the empty logDebug,
 * so they record nothing. logEmailWithCatlog starts an email intent that carries the message
 * followed by the captured logcat.
 */
package de.dalrodex.library.livedata

import cz.jalmevel.util.Intents

import de.dalrodex.library.getAppContext
import de.dalrodex.library.utils.LogcatReporter

object Logger{
    // Debug logging is disabled
    @Suppress("UNUSED_PARAMETER")
    fun logDebug(msg: String, tag: String = "ETERNAL_DEBUG") {
    }

    fun setCrashlyticsPrefs() {
    }

    fun logCrashlytics(msg: String) {
        logDebug(msg)
    }

    fun logCrashlyticsWithCatlog(msg: String) {
        logDebug(msg)
    }

    fun logEmailWithCatlog(email: String, msg: String) {
        getAppContext().startActivity(
            Intents.sendEmail(
                email,
                "Rother error",
                "$msg\n${LogcatReporter.getLogCat()}"
            )
        )
    }
}
