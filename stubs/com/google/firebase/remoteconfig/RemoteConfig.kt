// Stand-in for Firebase Remote Config (not served here): keeps the defaults it is given; a fetch
// completes successfully with nothing new, so every value read is the default (or "" without one).
// The Task it returns is play-services-tasks' own (com.google.android.gms.tasks, on the class path).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = ConcurrentHashMap<String, String>()

    /** Fetch intervals and developer mode steer fetching from a server; there is none here. */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
    }

    /** Replaces the defaults, as the real one does. */
    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults.clear()
        for ((key, value) in defaults) this.defaults[key] = value.toString()
    }

    /** Completes successfully (listeners run on the main thread) with nothing new to activate. */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> = Tasks.forResult(null)

    /** Nothing was fetched, so nothing new becomes active. */
    fun activateFetched(): Boolean = false

    fun getString(key: String): String = defaults[key] ?: ""

    companion object {
        private val single by lazy { FirebaseRemoteConfig() }

        @JvmStatic fun getInstance(): FirebaseRemoteConfig = single
    }
}
