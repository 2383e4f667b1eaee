/*
 * Registers two broadcast receivers on the given context that log each change of device idle mode
 * and of battery-saver mode through RecordingManager.logEvent. Neither receiver reads the intent;
 * each asks PowerManager for the current state when its broadcast arrives, so the log shows the
 * state after the change.
 */
package de.dalrodex.rother_touren.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;

public class DozeListener
{
    public static void registerDozeListener(Context ctx)
    {
        IntentFilter filter = new IntentFilter();

        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        ctx.registerReceiver(
            new BroadcastReceiver()
            {
                // isDeviceIdleMode exists only from API 23 (M) on, which this annotation states.
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceive(Context context, Intent value)
                {
                    PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The logged text says whether the device entered or left idle mode.
                    RecordingManager.logEvent("RFS.IDLE MODE: " + (power.isDeviceIdleMode() ? "INTO DOZE" : "OUT OF DOZE"));
                }
            },
            filter
        );

        // A separate filter, so the second receiver is registered for the power-save action only.
        filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        ctx.registerReceiver(
            new BroadcastReceiver()
            {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceive(Context context, Intent value)
                {
                    PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // isPowerSaveMode reports the current battery-saver state at the moment the
                    // broadcast is handled.
                    RecordingManager.logEvent("RFS.POWER MODE: " + (power.isPowerSaveMode() ? "currently in low power mode" : "currently in normal power mode"));
                }
            },
            filter
        );
    }
}
