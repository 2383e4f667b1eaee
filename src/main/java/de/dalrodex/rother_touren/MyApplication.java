/*
 * Application subclass that adds nothing to the default startup.
 */
package de.dalrodex.rother_touren;

import android.app.Application;

public class MyApplication extends Application {
@Override
    public void onCreate() {
        super.onCreate();
    }

}
