package cz.jalmevel.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * Methods to make bundle and intent accessing easier.
 * By intent with null extras - no exception thrown.
 */
public class B
{
    /**
     * Returns integer value from bundle. If key is not found, defaultValue is returned.
     */
    public static int getInt(Bundle bundle, String key, int def)
    {
        if (bundle == null)
            return def;
        // Bundle.getInt also returns def when the key exists but holds a value of another type.
        return bundle.getInt(key, def);
    }

    public static int getInt(Intent intent, String key, int def)
    {
        if (intent == null)
            return def;
        // getExtras may be null when the intent has no extras, and the Bundle overload turns that
        // into def.
        return getInt(intent.getExtras(), key, def);
    }

    /**
     * Returns Integer value from bundle. If key is not found, null is returned.
     */
    public static Integer getINT(Bundle bundle, String key)
    {
        // containsKey only proves the key exists, so a key holding a non-int value still yields 0,
        // not null.
        if (bundle != null && bundle.containsKey(key))
            return bundle.getInt(key);
        return null;
    }

    public static Integer getINT(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getINT(intent.getExtras(), key);
    }

    public static float getFloat(Bundle bundle, String key, float def)
    {
        if (bundle == null)
            return def;
        return bundle.getFloat(key, def);
    }

    public static float getFloat(Intent intent, String key, float def)
    {
        if (intent == null)
            return def;
        return getFloat(intent.getExtras(), key, def);
    }

    /**
     * Returns Float value from bundle. If key is not found, null is returned.
     */
    public static Float getFLOAT(Bundle bundle, String key)
    {
        if (bundle != null && bundle.containsKey(key))
            return bundle.getFloat(key);
        return null;
    }

    public static Float getFLOAT(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getFLOAT(intent.getExtras(), key);
    }

    public static Bundle getBundle(Bundle bundle, String key)
    {
        if (bundle == null)
            return null;
        return bundle.getBundle(key);
    }

    public static Bundle getBundle(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getBundle(intent.getExtras(), key);
    }

    /**
     * A null key or null bundle is dropped silently; the same rule holds for every put method
     * below.
     */
    public static void putBundle(Bundle bundle, String key, Bundle value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putBundle(key, value);
    }

    public static long getLong(Bundle bundle, String key, long def)
    {
        if (bundle == null)
            return def;
        return bundle.getLong(key, def);
    }

    public static long getLong(Intent intent, String key, long def)
    {
        if (intent == null)
            return def;
        return getLong(intent.getExtras(), key, def);
    }

    /**
     * Returns Long value from bundle. If key is not found, null is returned.
     */
    public static Long getLONG(Bundle bundle, String key)
    {
        if (bundle != null && bundle.containsKey(key))
            return bundle.getLong(key);
        return null;
    }

    public static Long getLONG(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getLONG(intent.getExtras(), key);
    }

    /**
     * Puts Long value into bundle. If value is null, it is removed from bundle
     */
    public static void putLONG(Bundle bundle, String key, Long value)
    {
        if (bundle == null || key == null)
            return;
        // Storing null removes the key, so getLONG reports it as absent afterwards rather than
        // returning a boxed null.
        if (value == null)
            bundle.remove(key);
        else
            bundle.putLong(key, value);
    }

    public static void putLong(Bundle bundle, String key, long value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putLong(key, value);
    }

    /**
     * Puts Integer value into bundle. If value is null, it is removed from bundle
     */
    public static void putInteger(Bundle bundle, String key, Integer value)
    {
        if (bundle == null || key == null)
            return;
        if (value == null)
            bundle.remove(key);
        else
            bundle.putInt(key, value);
    }

    public static void putInt(Bundle bundle, String key, int value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putInt(key, value);
    }

    public static void putString(Bundle bundle, String key, String value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putString(key, value);
    }

    /**
     * Gets string value from bundle. If key not found, def value is returned.
     *
     * @param def    value to be returned if key not found
     */
    public static String getString(Bundle bundle, String key, String def)
    {
        if (bundle == null)
            return def;
        // nvl substitutes def when the stored string is null or missing, and possibly in other
        // cases EmptinessChecker treats as empty; the two-argument overload does no such
        // substitution.
        return EmptinessChecker.nvl(bundle.getString(key), def);
    }

    public static String getString(Intent intent, String key, String def)
    {
        if (intent == null)
            return def;
        return getString(intent.getExtras(), key, def);
    }

    /**
     * Gets string value from bundle. If key not found, null is returned.
     */
    public static String getString(Bundle bundle, String key)
    {
        if (bundle == null)
            return null;
        return bundle.getString(key);
    }

    public static String getString(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getString(intent.getExtras(), key);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def)
    {
        if (bundle == null)
            return def;
        return bundle.getBoolean(key, def);
    }

    public static boolean getBoolean(Intent intent, String key, boolean def)
    {
        if (intent == null)
            return def;
        return getBoolean(intent.getExtras(), key, def);
    }

    /**
     * Returns Boolean value from bundle. If key is not found, null is returned.
     */
    public static Boolean getBOOLEAN(Bundle bundle, String key)
    {
        if (bundle != null && bundle.containsKey(key))
            return bundle.getBoolean(key);
        return null;
    }

    public static Boolean getBOOLEAN(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getBOOLEAN(intent.getExtras(), key);
    }

    public static void putBOOLEAN(Bundle bundle, String key, Boolean value)
    {
        if (bundle == null || key == null)
            return;
        if (value == null)
            bundle.remove(key);
        else
            bundle.putBoolean(key, value);
    }

    public static void putBoolean(Bundle bundle, String key, boolean value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putBoolean(key, value);
    }

    /**
     * Gets date parameter from bundle or intent. Value stored as long in milliseconds
     *
     * @param def    if not found, this date is returned
     */
    public static Date getDateFromTimestamp(Bundle bundle, String key, Date def)
    {
        if (bundle == null)
            return def;
        // The -1 sentinel means a missing key and any negative timestamp, which would be a date
        // before 1970, both give def; for example, a stored 0 gives the epoch date.
        long time = bundle.getLong(key, -1);
        if (time >= 0)
            return new Date(time);
        return def;
    }

    public static Date getDateFromTimestamp(Intent intent, String key, Date def)
    {
        if (intent == null)
            return def;
        return getDateFromTimestamp(intent.getExtras(), key, def);
    }

    public static Date getDateFromTimestamp(Bundle bundle, String key)
    {
        return getDateFromTimestamp(bundle, key, null);
    }

    public static Date getDateFromTimestamp(Intent intent, String key)
    {
        return getDateFromTimestamp(intent, key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSerializable(Bundle bundle, String key)
    {
        if (bundle == null)
            return null;
        // The cast is unchecked, so a type mismatch shows up as ClassCastException at the caller's
        // assignment, not here.
        return (T) bundle.getSerializable(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSerializable(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getSerializable(intent.getExtras(), key);
    }

    public static void putSerializable(Bundle bundle, String key, Serializable value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putSerializable(key, value);
    }


    @SuppressWarnings("unchecked")
    public static <T> T getParcelable(Bundle bundle, String key)
    {
        if (bundle == null)
            return null;
        // The unchecked cast is inferred from the caller's target type, so a wrong T fails at the
        // caller.
        return bundle.getParcelable(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getParcelable(Intent intent, String key)
    {
        if (intent == null)
            return null;
        return getParcelable(intent.getExtras(), key);
    }

    public static void putParcelable(Bundle bundle, String key, Parcelable value)
    {
        if (bundle == null || key == null)
            return;
        bundle.putParcelable(key, value);
    }

}
