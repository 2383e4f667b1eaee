/*
 * Dialog button handler that only cancels the dialog it is given.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface

internal object NeutralCancelAction : (DialogInterface) -> Unit {
    override fun invoke(d: DialogInterface) {
        d.cancel()
    }
}
