/*
 * Builds an intent that opens DashboardActivity with the boolean extra actionRecording set to
 * true, and adds no state to the preferences base class.
 */
package de.dalrodex.rother_touren.recording;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.preferences.AbstractPreferences;

import de.dalrodex.rother_touren.DashboardActivity;

public class Temp extends AbstractPreferences
{
	public static Intent intentShowRecording(Context context) {
		Intent intent = new Intent(context, DashboardActivity.class);
		intent.putExtra("actionRecording", true);
		return intent;
	}
}
