package de.dalrodex.library.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * listen for doze and power save mode changes
 */
public class DozeListener {

    /**
     * register own doze and power save listeners on the given context
     */
    public static void registerDozeListener(final Context ctx) {

        //doze mode receiver
        IntentFilter dozeFilter = new IntentFilter();
        // Each call registers new receivers and nothing unregisters them, so a second call doubles
        // every log line.
        dozeFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The current mode is read from PowerManager, since the broadcast carries no extra
                // for it.
                PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                String s = (pwrm.isDeviceIdleMode() ? "INTO DOZE" : "OUT OF DOZE");

                RecordingManager.logEvent("RFS.IDLE MODE: " + s);
            }
        }, dozeFilter);

        //device going from power save to normal and vice versa
        IntentFilter powerSaverFilter = new IntentFilter();
        powerSaverFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same pattern for power save: query the state, then log it.
                PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                String s = (pwrm.isPowerSaveMode() ? "currently in low power mode" : "currently in normal power mode");

                RecordingManager.logEvent("RFS.POWER MODE: " + s);
            }
        }, powerSaverFilter);

    }
}
