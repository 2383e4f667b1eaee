/*
 * Typed access to recording state kept in SharedPreferences: start and pause times, in-progress
 * and paused flags, and two saved positions. A position is stored as three float entries derived
 * from one key and is read back only when all three are present. Float and location writes use
 * commit(), so they are stored before the method returns.
 */
package de.dalrodex.rother_touren.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import cz.jalmevel.preferences.AbstractPreferences;

public class Preferences extends AbstractPreferences
{
    public static final String RECORDING_LAST_LOCATION           = "RECORDING_LAST_LOCATION";
    public static final String RECORDING_LAST_PERSISTED_LOCATION = "RECORDING_LAST_PERSISTED_LOCATION";
    public static final String RECORDING_START_TIME              = "RECORDING_START_TIME";
    public static final String RECORDING_IN_PROGRESS             = "RECORDING_IN_PROGRESS";
    public static final String RECORDING_IN_PAUSE                = "RECORDING_IN_PAUSE";
    public static final String PAUSE_START_TIME                  = "PAUSE_START_TIME";

    public Preferences(final Context ctx)
    {
        super(ctx);
    }

    public float getFloat(final String key, final float defValue)
    {
        return getPreferences().getFloat(key, defValue);
    }

    public void putFloat(final String key, final float value)
    {
        final SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value);
        // commit() writes synchronously and returns once the value is stored, unlike apply().
        editor.commit();
    }

    public Location getLocation(final String key)
    {
        // The rebuilt Location has provider "me" and only latitude, longitude and altitude; time,
        // accuracy and speed are not stored.
        final Location location = new Location("me");
        Location resultLocation = location;

        final SharedPreferences preferences = getPreferences();
        // If any of the three entries is missing, for example when only
        // RECORDING_LAST_LOCATION_lat was written, null is returned instead of a partial position.
        if (preferences.contains(key + "_lat") && preferences.contains(key + "_lon") && preferences.contains(key + "_alt"))
        {
            location.setLatitude((double) getFloat(key + "_lat", 0f));
            location.setLongitude((double) getFloat(key + "_lon", 0f));
            location.setAltitude((double) getFloat(key + "_alt", 0f));
        }
        else
        {
            resultLocation = null;
        }

        return resultLocation;
    }

    public void setLocation(final String key, final Location location)
    {
        final SharedPreferences.Editor editor = getEditor();
        if( location != null )
        {
            // Casting to float keeps about seven significant digits, so a latitude of 48.1234567
            // comes back correct only to about five decimals.
            editor.putFloat(key + "_lat", (float) location.getLatitude());
            editor.putFloat(key + "_lon", (float) location.getLongitude());
            editor.putFloat(key + "_alt", (float) location.getAltitude());
        }
        else
        {
            // A null location deletes all three entries, so getLocation returns null afterwards.
            editor.remove(key + "_lat");
            editor.remove(key + "_lon");
            editor.remove(key + "_alt");
        }
        editor.commit();
    }

    public long getRecordingStart(final long defValue)
    {
        return getLong(RECORDING_START_TIME, defValue);
    }

    public void setRecordingStart(final long value)
    {
        putLong(RECORDING_START_TIME, value);
    }

    public long getPauseStart(final long defValue)
    {
        return getLong(PAUSE_START_TIME, defValue);
    }

    public void setPauseStart(final long value)
    {
        putLong(PAUSE_START_TIME, value);
    }

    public boolean isRecordingInProgress()
    {
        return getBoolean(RECORDING_IN_PROGRESS, false);
    }

    public void setRecordingInProgress(final boolean value)
    {
        putBoolean(RECORDING_IN_PROGRESS, value);
    }

    public boolean isRecordingInPause()
    {
        return getBoolean(RECORDING_IN_PAUSE, false);
    }

    public void setRecordingInPause(final boolean value)
    {
        putBoolean(RECORDING_IN_PAUSE, value);
    }

    /**
     * The persisted position and the latest position use separate key prefixes, so updating one
     * never touches the other.
     */
    public Location getLastPersistedLocation()
    {
        return getLocation(RECORDING_LAST_PERSISTED_LOCATION);
    }

    public void setLastPersistedLocation(final Location value)
    {
        setLocation(RECORDING_LAST_PERSISTED_LOCATION, value);
    }

    public Location getLastLocation()
    {
        return getLocation(RECORDING_LAST_LOCATION);
    }

    public void setLastLocation(final Location value)
    {
        setLocation(RECORDING_LAST_LOCATION, value);
    }
}
