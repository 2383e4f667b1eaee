// Stand-in for OneSignal 3.x push (not served here): the init builder, and idsAvailable, which
// hands a stable id kept on this device (a random UUID made once and stored in SharedPreferences).
// There is no push service here, so the registration id is null and no notification is shown.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /** How a notification arriving in the foreground is shown; no notification arrives here. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /** Whether to unsubscribe when notifications are off; there is no subscription here. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            List<IdsAvailableHandler> waiting;
            synchronized (OneSignal.class) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                waiting = new ArrayList<>(pending);
                pending.clear();
            }
            for (IdsAvailableHandler handler : waiting) deliver(handler);
        }
    }

    private static final String PREFS = "onesignal_stand_in";
    private static final String KEY_USER_ID = "user_id";

    private static Context appContext;
    private static final List<IdsAvailableHandler> pending = new ArrayList<>();

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Hands the device's id to the handler on the main thread; before init() it waits for it. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        synchronized (OneSignal.class) {
            if (appContext == null) {
                pending.add(handler);
                return;
            }
        }
        deliver(handler);
    }

    private static void deliver(final IdsAvailableHandler handler) {
        final String userId = userId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(userId, null);
            }
        });
    }

    private static synchronized String userId() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        return id;
    }
}
