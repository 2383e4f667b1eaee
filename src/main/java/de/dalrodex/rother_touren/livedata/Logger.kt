/*
 * Logging entry points: logDebug discards its input, and the crash-reporting methods just call it,
 * so they produce nothing. logEmailWithCatlog starts an email activity whose body is the message
 * followed by the current logcat.
 */
package de.dalrodex.rother_touren.livedata

import cz.jalmevel.util.Intents

import de.dalrodex.rother_touren.getAppContext
import de.dalrodex.rother_touren.utils.LogcatReporter

object Logger {
    fun logDebug(msg: String, tag: String = "ETERNAL_DEBUG") {
        // Debug output is disabled
    }

    fun logEmailWithCatlog(email: String, msg: String) {
        getAppContext().startActivity(Intents.sendEmail(email,
            "Rother error",
            msg + "\n" + LogcatReporter.getLogCat()))
    }
    fun logCrashlytics(msg: String) {
        logDebug(msg)
    }

    fun logCrashlyticsWithCatlog(msg: String) {
        logDebug(msg)
    }

    fun setCrashlyticsPrefs() {
    }
}
