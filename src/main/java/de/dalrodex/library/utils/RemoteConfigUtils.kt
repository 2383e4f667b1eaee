/*
 * Shows an upgrade dialog when a remote-config list names the running app version. The entry point
 * sets default texts and fetches remote config. When the fetch completes, it checks the version
 * list and builds the dialog, whose positive button opens the app's store page, trying the store
 * app first and the web page second.
 */
package de.dalrodex.library.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import cz.jalmevel.util.Platform

class RemoteConfigUtils {
    companion object {
        @JvmStatic
        fun showUpgradeDialogIfEnabled(activityWithAppCompatTheme: Activity) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // A builder with no options set, so the default fetch settings apply.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()

            remoteConfig.setConfigSettings(configSettings)
            // These defaults are returned for any key the fetched config lacks. Because the
            // version list defaults to empty, no dialog appears until a remote value names a
            // version.
            remoteConfig.setDefaults(mapOf(
                    "upgrade_dialog_show_for_versions" to "",
                    "upgrade_dialog_ok" to "Jetzt aktualisieren",
                    "upgrade_dialog_cancel" to "Sp\u00e4ter",
                    "upgrade_dialog_text" to "Diese Version wird nicht mehr lange unterst\u00fctzt. Bitte aktualisiere die App.",
                    "upgrade_dialog_title" to "Update erforderlich"))

            val cacheExpiration = 60L; // in seconds

            remoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    remoteConfig.activateFetched()
                }
                // Read even when the fetch failed, so the last activated value or the default is
                // used.
                val getShowForVersions = remoteConfig.getString("upgrade_dialog_show_for_versions");
                // Versions are matched as bracketed names: a value of "[1.2][1.3]" shows the
                // dialog for version name 1.3 but not for 1.4. An activity that is finishing gets
                // no dialog.
                if (!activityWithAppCompatTheme.isFinishing && getShowForVersions.contains("[" + Platform.getAppVersionName() + "]")) {
                    showUpgradeDialog(activityWithAppCompatTheme, remoteConfig)
                }
            }
        }

        @JvmStatic
        internal fun showUpgradeDialog(activityWithAppCompatTheme: Activity, firebaseRemoteConfig: FirebaseRemoteConfig): AlertDialog {
            return AlertDialog.Builder(activityWithAppCompatTheme)
                .setTitle(firebaseRemoteConfig.getString("upgrade_dialog_title"))
                .setMessage(firebaseRemoteConfig.getString("upgrade_dialog_text"))
                .setPositiveButton(firebaseRemoteConfig.getString("upgrade_dialog_ok")) { _, _ -> redirectToStore(activityWithAppCompatTheme) }
                .setNegativeButton(firebaseRemoteConfig.getString("upgrade_dialog_cancel")) { _, _ -> }
                .setCancelable(false)
                .show()
        }

        @JvmStatic
        internal fun redirectToStore(context: Context) {
            try {
                // The market scheme opens the store app. If no app handles it, the catch falls
                // back to the web URL, and a failure there propagates to the caller.
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)), null)
            } catch (e: ActivityNotFoundException) {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)), null)
            }

        }
    }
}
