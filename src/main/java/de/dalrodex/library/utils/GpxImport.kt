package de.dalrodex.library.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import de.dalrodex.library.ImportTrackActivity

private const val REQUEST_CODE_GPX = 1002

/**
 * Lets the user pick a GPX file; the result comes back to [fragment]'s onActivityResult, which
 * hands it to [onGpxResult].
 */
fun browseFroGpx(fragment: Fragment) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
    fragment.startActivityForResult(intent, REQUEST_CODE_GPX)
}

/**
 * Imports the picked file the way a GPX file opened from outside the app is imported: through
 * [ImportTrackActivity].
 */
fun onGpxResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
    val uri = data?.data
    if (requestCode != REQUEST_CODE_GPX || resultCode != Activity.RESULT_OK || uri == null) return
    fragment.startActivity(Intent(fragment.requireContext(), ImportTrackActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setData(uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}
