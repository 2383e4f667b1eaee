/*
 * Shows toast messages from any thread. On the main thread the toast is built and shown directly;
 * on any other thread the same call is posted through BaseApp.getHandler(). A null context makes
 * every overload return without doing anything. The shorter overloads only choose LENGTH_LONG or
 * LENGTH_SHORT, resolve string resources, or fall back to BaseApp.getContext() when no context is
 * given.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cz.jalmevel.BaseApp;

public class Toasts {
    public static void showToast(final Context context, final String text, final int length) {

        if (context == null) {
            return;
        }

        // The main looper's thread is compared with the current one because Toast.makeText fails
        // on a thread without a looper, so background callers are routed through the handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(context, text, length).show();
        } else {

            // text, context and length are final so the posted Runnable can capture them; the
            // toast appears only when the handler runs it.
            BaseApp.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, text, length).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resourceId, int length) {

        // This check must come before getString, which would fail on a null context.
        if (context == null) {
            return;
        }

        showToast(context, context.getString(resourceId), length);
    }

    public static void showLongToast(Context context, int resourceId) {
        showToast(context, resourceId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resourceId) {
        showToast(BaseApp.getContext(), resourceId, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, int resourceId) {
        showToast(context, resourceId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resourceId) {
        showToast(BaseApp.getContext(), resourceId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        showToast(BaseApp.getContext(), text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        showToast(BaseApp.getContext(), text, Toast.LENGTH_SHORT);
    }
}
