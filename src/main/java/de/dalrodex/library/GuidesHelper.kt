/*
 * Makes sure the guide lists have been downloaded at least once before a callback runs. It covers
 * the default group, stored under the empty group name, and an optional anniversary group named by
 * a string resource. ConfigUtils keeps a "downloaded at least once" flag for each group.
 * resetDownloadedGuides clears both flags. ensureAllGuidesDownloaded reads them and, for each
 * group not yet downloaded, watches its LiveData load, then calls moveOn and sets the flag. A
 * blank anniversary resource means that group is never checked.
 */
package de.dalrodex.library

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import de.dalrodex.library.components.GuideRepository
import de.dalrodex.library.components.GuideViewModel
import de.dalrodex.library.utils.ConfigUtils

class GuidesHelper {

    companion object {

        /**
         * Clears the default group's flag under the empty group name, and the anniversary flag
         * only when that resource is non-blank.
         */
        fun resetDownloadedGuides() {
            ConfigUtils.setDownloadedAtLeastOnce(
                    group = "",
                    value = false)

            val anniversaryGuidesGroup = appContext.getString(R.string.anniversary_guides_group)
            if (anniversaryGuidesGroup.isNotBlank()) {
                ConfigUtils.setDownloadedAtLeastOnce(
                        group = anniversaryGuidesGroup,
                        value = false)
            }
        }

        fun ensureAllGuidesDownloaded(activity: FragmentActivity, moveOn: () -> Unit) {
            val downloaded = ConfigUtils.getDownloadedAtLeastOnce()

            val anniversaryGuidesGroup = activity.getString(R.string.anniversary_guides_group)
            // When no anniversary group is set up, it counts as downloaded, so only the default
            // group decides the path.
            val anniversaryGuidesDownloaded = if (anniversaryGuidesGroup.isNotBlank()) {
                ConfigUtils.getDownloadedAtLeastOnce(anniversaryGuidesGroup)
            } else {
                true
            }

            if (!downloaded) {
                val guideViewModel = ViewModelProviders.of(activity).get(GuideViewModel::class.java)
                guideViewModel.guidesSearchText.value = ""
                guideViewModel.allGuides.observe(activity, Observer { guidesContainer ->
                    if (guidesContainer?.isDataReady() == true) {
                        if (anniversaryGuidesDownloaded) {
                            moveOn()
                        } else {
                            GuideRepository
                                    .loadGuides(anniversaryGuidesGroup)
                                    .observe(activity, Observer {
                                        if (it?.data != null) {
                                            moveOn()
                                            // The flag is set only after data arrives. If the load
                                            // never returns data, moveOn is never called.
                                            ConfigUtils.setDownloadedAtLeastOnce(group = anniversaryGuidesGroup)
                                        }
                                    })
                        }
                        // The default flag is set as soon as its data is ready, even while the
                        // anniversary load is still pending.
                        ConfigUtils.setDownloadedAtLeastOnce()
                    }
                })
            } else {
                // With both flags already set, moveOn runs at once with no network wait.
                if (anniversaryGuidesDownloaded) {
                    moveOn()
                } else {
                    GuideRepository
                            .loadGuides(anniversaryGuidesGroup)
                            .observe(activity, Observer {
                                if (it?.data != null) {
                                    moveOn()
                                    ConfigUtils.setDownloadedAtLeastOnce(group = anniversaryGuidesGroup)
                                }
                            })
                }
            }
        }
    }
}
