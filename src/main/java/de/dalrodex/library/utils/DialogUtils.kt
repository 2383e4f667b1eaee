/*
 * Adds a list selector dialog to any Context, with up to three optional buttons, built and shown
 * in one call.
 */
package de.dalrodex.library.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener

fun Context.selector2(title: CharSequence? = null, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit,
        positiveBtnTextId: Int = -1, positiveBtnOnClick: ((DialogInterface, Int) -> Unit)? = null,
        neutralBtnTextId: Int = -1, neutralBtnOnClick: ((DialogInterface, Int) -> Unit)? = null,
        negativeBtnTextId: Int = -1, negativeBtnOnClick: ((DialogInterface, Int) -> Unit)? = null) {
    var builder: AlertDialog.Builder = AlertDialog.Builder(this@selector2)
    // Item clicks pass the dialog and the chosen index straight to onClick.
    builder.setItems(items.toTypedArray(),OnClickListener { di, i -> onClick(di, i) })
    builder.setTitle(title)

    // A button appears only when its text id is not -1 and it has a callback; either one alone
    // adds nothing.
    if (positiveBtnTextId != -1 && positiveBtnOnClick != null)
        builder.setPositiveButton(positiveBtnTextId,OnClickListener { di, i -> positiveBtnOnClick(di ,i) })
    if (neutralBtnTextId != -1 && neutralBtnOnClick != null)
        builder.setNeutralButton(neutralBtnTextId,OnClickListener { di, i -> neutralBtnOnClick(di ,i) })
    if (negativeBtnTextId != -1 && negativeBtnOnClick != null)
        builder.setNegativeButton(negativeBtnTextId,OnClickListener { di, i -> negativeBtnOnClick(di ,i) })

    // Shown at once; the dialog is not returned to the caller.
    builder.show()
}
