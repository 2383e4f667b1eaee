/*
 * Shows a list dialog in which tapping an item passes its index to onClick; up to three buttons
 * can be added.
 */
package de.dalrodex.rother_touren.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * A button is added only when its text resource id differs from the -1 default and its callback is
 * non-null. For example, a positive id with no callback gives no positive button.
 */
fun Context.selector2(title: CharSequence? = null, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit,
                     positiveBtnTextId: Int = -1, positiveBtnOnClick: ((DialogInterface, Int) -> Unit)? = null,
                     neutralBtnTextId: Int = -1, neutralBtnOnClick: ((DialogInterface, Int) -> Unit)? = null,
                     negativeBtnTextId: Int = -1, negativeBtnOnClick: ((DialogInterface, Int) -> Unit)? = null) {

    val builder = AlertDialog.Builder(this).apply {
        setItems(items.toTypedArray(), { di, i ->
            onClick(di, i)
        })

        setTitle(title)

        if(positiveBtnTextId != -1 && positiveBtnOnClick != null) {
            setPositiveButton(positiveBtnTextId, { di, i ->
                positiveBtnOnClick(di, i)
            })
        }

        if(neutralBtnTextId != -1 && neutralBtnOnClick != null) {
            setNeutralButton(neutralBtnTextId, { di, i ->
                neutralBtnOnClick(di, i)
            })
        }

        if(negativeBtnTextId != -1 && negativeBtnOnClick != null) {
            setNegativeButton(negativeBtnTextId, { di, i ->
                negativeBtnOnClick(di, i)
            })
        }
    }

    // show builds and displays the dialog at once, and the dialog is not returned to the caller.
    builder.show()
}
