/*
 * Holds one helper that builds an intent opening DashboardActivity with the actionRecording extra
 * set to true.
 */
package de.dalrodex.library.recording;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.preferences.AbstractPreferences;

import de.dalrodex.library.DashboardActivity;

public class Temp extends AbstractPreferences
{
    public static Intent intentShowRecording(Context context)
    {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("actionRecording", true);

        return intent;
    }
}
