/*
 * Shows an upgrade prompt when the app's version name is listed in a Firebase Remote Config value.
 * `showUpgradeDialogIfEnabled` sets defaults and starts an asynchronous fetch. When the fetch
 * completes, it reads the version list and may call `showUpgradeDialog`. That dialog takes its
 * title, text and button labels from the same config. Its positive button calls `redirectToStore`,
 * which opens the store page for this package.
 */
package de.dalrodex.rother_touren.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import cz.jalmevel.util.Platform

class RemoteConfigUtils {
    companion object {
        @JvmStatic
        fun showUpgradeDialogIfEnabled(activityWithAppCompatTheme: Activity) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // The builder is used without options, so the settings are the library's defaults.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .build()
            remoteConfig.setConfigSettings(configSettings)

            // These defaults are what `getString` returns for a key when no fetched value has been
            // activated, so the dialog always has text to show.
            remoteConfig.setDefaults(mapOf(
                    "upgrade_dialog_show_for_versions" to "",
                    "upgrade_dialog_title" to "Update erforderlich",
                    "upgrade_dialog_text" to "Diese Version wird nicht mehr lange unterstützt. Bitte aktualisiere die App.",
                    "upgrade_dialog_ok" to "Jetzt aktualisieren",
                    "upgrade_dialog_cancel" to "Später"
            ))

            // cache expiration in seconds
            remoteConfig.fetch(60)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Fetched values only take effect once activated. On failure, the code
                            // below still runs with the defaults or with values activated earlier.
                            remoteConfig.activateFetched()
                        }
                        val forVersions = remoteConfig.getString("upgrade_dialog_show_for_versions")
                        // The callback runs asynchronously, so the activity may be closing by
                        // then. The version must appear in square brackets: a value of
                        // "[1.2][1.3]" matches version "1.3" but not "1".
                        if (!activityWithAppCompatTheme.isFinishing && forVersions.contains("[${Platform.getAppVersionName()}]")) {
                            showUpgradeDialog(activityWithAppCompatTheme, remoteConfig)
                        }
                    }
        }

        /**
         * Returns the dialog it has already shown. The caller ignores it.
         */
        @JvmStatic
        private fun showUpgradeDialog(activityWithAppCompatTheme: Activity, firebaseRemoteConfig: FirebaseRemoteConfig): AlertDialog {
            // Because the dialog is not cancelable, back presses and outside touches do not
            // dismiss it. Only the two buttons close it, and "cancel" does nothing more than that.
            return AlertDialog.Builder(activityWithAppCompatTheme)
                    .setTitle(firebaseRemoteConfig.getString("upgrade_dialog_title"))
                    .setMessage(firebaseRemoteConfig.getString("upgrade_dialog_text"))
                    .setPositiveButton(firebaseRemoteConfig.getString("upgrade_dialog_ok")) { _, _ -> RemoteConfigUtils.redirectToStore(activityWithAppCompatTheme) }
                    .setNegativeButton(firebaseRemoteConfig.getString("upgrade_dialog_cancel")) { _, _ -> }
                    .setCancelable(false)
                    .show()
        }

        /**
         * Tries the store app first and falls back to the web listing.
         */
        @JvmStatic
        private fun redirectToStore(context: Context) {
            try {
                // Throws `ActivityNotFoundException` when no installed app handles the market
                // scheme, which triggers the browser URL below.
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), null)
            }
            catch (e: ActivityNotFoundException) {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())), null)
            }
        }
    }
}
