// Replacement for the anko helpers the app calls (anko is not served here), written from its
// callers: alert dialogs built with android.app.AlertDialog.Builder, progress dialogs, toast,
// dimen, runOnUiThread, and doAsync/uiThread on a real background thread pool.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMainThread() = Looper.myLooper() == Looper.getMainLooper()

/**
 * Collects what the dialog shows; the dialog itself is made by [build]/[show] (on the main
 * thread), so a builder may be filled on a background thread.
 */
class AlertBuilder<out D : DialogInterface> internal constructor(val ctx: Context) {
    private class Button(val text: CharSequence, val onClicked: (DialogInterface) -> Unit)

    private var positive: Button? = null
    private var negative: Button? = null
    private var neutral: Button? = null
    private var items: Pair<List<CharSequence>, (DialogInterface, Int) -> Unit>? = null

    // The setters get other JVM names so that setTitle()/setMessage() can be plain members too.
    var title: CharSequence? = null
        @JvmName("assignTitle") set

    var message: CharSequence? = null
        @JvmName("assignMessage") set

    @StringRes var messageResource: Int = 0
        set(value) {
            field = value
            message = ctx.getText(value)
        }

    var customView: View? = null

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
    }

    fun positiveButton(buttonText: CharSequence, onClicked: (DialogInterface) -> Unit) {
        positive = Button(buttonText, onClicked)
    }

    fun positiveButton(@StringRes buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) =
        positiveButton(ctx.getText(buttonTextResource), onClicked)

    fun negativeButton(buttonText: CharSequence, onClicked: (DialogInterface) -> Unit) {
        negative = Button(buttonText, onClicked)
    }

    fun negativeButton(@StringRes buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) =
        negativeButton(ctx.getText(buttonTextResource), onClicked)

    fun neutralButton(buttonText: CharSequence, onClicked: (DialogInterface) -> Unit) {
        neutral = Button(buttonText, onClicked)
    }

    fun neutralButton(@StringRes buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) =
        neutralButton(ctx.getText(buttonTextResource), onClicked)

    /** A list to choose from; choosing an item closes the dialog and reports the item's index. */
    fun items(items: List<CharSequence>, onItemSelected: (dialog: DialogInterface, index: Int) -> Unit) {
        this.items = items to onItemSelected
    }

    @Suppress("UNCHECKED_CAST") // made only through alert(), as AlertBuilder<AlertDialog>
    fun build(): D {
        val builder = AlertDialog.Builder(ctx)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        customView?.let { builder.setView(it) }
        positive?.let { b -> builder.setPositiveButton(b.text) { dialog, _ -> b.onClicked(dialog) } }
        negative?.let { b -> builder.setNegativeButton(b.text) { dialog, _ -> b.onClicked(dialog) } }
        neutral?.let { b -> builder.setNeutralButton(b.text) { dialog, _ -> b.onClicked(dialog) } }
        items?.let { (list, onSelected) ->
            builder.setItems(list.toTypedArray()) { dialog, which -> onSelected(dialog, which) }
        }
        return builder.create() as D
    }

    fun show(): D = build().also { (it as AlertDialog).show() }
}

fun Context.alert(init: AlertBuilder<AlertDialog>.() -> Unit): AlertBuilder<AlertDialog> =
    AlertBuilder<AlertDialog>(this).apply(init)

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
): AlertBuilder<AlertDialog> = AlertBuilder<AlertDialog>(this).apply {
    this.message = message
    if (title != null) this.title = title
    init?.invoke(this)
}

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.ok, handler)

/** A spinner dialog; the callers show it themselves. */
fun Context.indeterminateProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = makeProgressDialog(true, message, title, init)

/** A horizontal progress bar dialog; the callers show it themselves. */
fun Context.progressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = makeProgressDialog(false, message, title, init)

private fun Context.makeProgressDialog(
    indeterminate: Boolean,
    message: CharSequence?,
    title: CharSequence?,
    init: (ProgressDialog.() -> Unit)?
) = ProgressDialog(this).apply {
    isIndeterminate = indeterminate
    if (!indeterminate) setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    message?.let { setMessage(it) }
    title?.let { setTitle(it) }
    init?.invoke(this)
}

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/** Runs [f] at once on the main thread, else posts it there. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (onMainThread()) f() else mainHandler.post { f() }
}

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** The receiver of a doAsync block; it holds its owner weakly so the block doesn't keep it alive. */
class AnkoAsyncContext<T> internal constructor(val weakRef: WeakReference<T>)

/**
 * Runs [task] on a background thread. A throwable goes to [exceptionHandler] when one is given,
 * else it is logged.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else Log.e("doAsync", "background task failed", t)
        }
        Unit
    })
}

/**
 * Runs [f] with the owner on the main thread, unless the owner is gone: collected, a finishing
 * activity or a fragment no longer added. Returns whether it was run or posted.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val owner = weakRef.get() ?: return false
    if (owner is Activity && owner.isFinishing) return false
    if (owner is Fragment && !owner.isAdded) return false
    if (onMainThread()) f(owner) else mainHandler.post { f(owner) }
    return true
}
