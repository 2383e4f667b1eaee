/*
 * Receives location broadcasts, takes the Location from the KEY_LOCATION_CHANGED extra and passes
 * it to RecordingManager.onLocationUpdate; an intent without that extra, or with a null value, is
 * ignored.
 */
package de.dalrodex.library.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            final Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                RecordingManager.onLocationUpdate(location);
            }
        }
    }
}
