/*
 * Typed access to the stored state of a recording session: the in-progress and pause flags, the
 * start times of the recording and of the pause, and two remembered locations. Plain values go
 * through getLong, putLong, getBoolean and putBoolean of AbstractPreferences. A location is split
 * into three float entries named prefix_lat, prefix_lon and prefix_alt.
 */
package de.dalrodex.library.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import cz.jalmevel.preferences.AbstractPreferences;

//wrapper for recording preferences
public class Preferences extends AbstractPreferences {

    public static final String RECORDING_IN_PROGRESS= "RECORDING_IN_PROGRESS";
    public static final String RECORDING_IN_PAUSE = "RECORDING_IN_PAUSE";
    public static final String RECORDING_START_TIME = "RECORDING_START_TIME";
    public static final String PAUSE_START_TIME = "PAUSE_START_TIME";
    public static final String RECORDING_LAST_PERSISTED_LOCATION = "RECORDING_LAST_PERSISTED_LOCATION";
    public static final String RECORDING_LAST_LOCATION = "RECORDING_LAST_LOCATION";

    public Preferences(Context context) {
        super(context);
    }

    public float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {

        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    public Location getLocation(String prefixKey) {

        Location loc = new Location("me");

        SharedPreferences preferences = getPreferences();
        // A location counts as stored only when all three entries exist; if any one is missing,
        // null is returned instead of a partial Location. Only latitude, longitude and altitude
        // come back, and the provider is always "me".
        if (preferences.contains(prefixKey + "_lat")
                && preferences.contains(prefixKey + "_lon")
                && preferences.contains(prefixKey + "_alt")) {

            // Values come back at float precision: near latitude 50 the gap between floats is
            // 2^-18 degree, about 3.8e-6, or roughly 0.4 m.
            loc.setLatitude(getFloat(prefixKey + "_lat", 0.0f));
            loc.setLongitude(getFloat(prefixKey + "_lon", 0.0f));
            loc.setAltitude(getFloat(prefixKey + "_alt", 0.0f));
        } else {
            loc = null;
        }

        return loc;
    }

    public void setLocation(String prefixKey, Location location) {

        SharedPreferences.Editor editor = getEditor();
        if (location != null) {
            editor.putFloat(prefixKey + "_lat", (float) location.getLatitude());
            editor.putFloat(prefixKey + "_lon", (float) location.getLongitude());
            editor.putFloat(prefixKey + "_alt", (float) location.getAltitude());
        } else {
            editor.remove(prefixKey + "_lat");
            editor.remove(prefixKey + "_lon");
            editor.remove(prefixKey + "_alt");
        }
        // All three puts or removes go out together in one synchronous commit.
        editor.commit();
    }

    //#region PROPERTIES

    public long getRecordingStart(long defValue) {
        return getLong(RECORDING_START_TIME, defValue);
    }

    public void setRecordingStart(long millis) {
        putLong(RECORDING_START_TIME, millis);
    }

    public long getPauseStart(long defValue) {
        return getLong(PAUSE_START_TIME, defValue);
    }

    public void setPauseStart(long millis) {
        putLong(PAUSE_START_TIME, millis);
    }


    public boolean isRecordingInProgress() {
        // Returns false when the flag was never written.
        return getBoolean(RECORDING_IN_PROGRESS, false);
    }

    public void setRecordingInProgress(boolean value) {
        putBoolean(RECORDING_IN_PROGRESS, value);
    }

    public boolean isRecordingInPause() {
        return getBoolean(RECORDING_IN_PAUSE, false);
    }

    public void setRecordingInPause(boolean value) {
        putBoolean(RECORDING_IN_PAUSE, value);
    }

    public Location getLastPersistedLocation() {
        return getLocation(RECORDING_LAST_PERSISTED_LOCATION);
    }

    public void setLastPersistedLocation(Location location) {
        setLocation(RECORDING_LAST_PERSISTED_LOCATION, location);
    }

    public Location getLastLocation() {
        return getLocation(RECORDING_LAST_LOCATION);
    }

    public void setLastLocation(Location location) {
        setLocation(RECORDING_LAST_LOCATION, location);
    }


    //#endregion PROPERTIES
}
