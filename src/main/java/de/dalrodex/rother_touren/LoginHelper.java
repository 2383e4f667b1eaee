/*
 * Makes sure the device has an account: on first use it posts to the account service for a device
 * account and stores the returned username and password in the default shared preferences. It then
 * returns the stored username, and later calls read it without any network traffic.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
	static final int TIMEOUT = 30000;
	/**
	 * Holds the default preferences of the last context passed to checkUser.
	 */
	static SharedPreferences prefs;

	public static String checkUser(Context cxt) {
		String username = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		long time = System.currentTimeMillis();

		// create a device account on first use
		if ((prefs.getString("username", null)) == null) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://api.tours.example/service/v005/account/?type=deviceAccount");

			try {
				// A blocking HTTP call, so on first use checkUser has to run off the UI thread.
				HttpResponse response = httpclient.execute(httppost);
				String json = EntityUtils.toString(response.getEntity());

				if (json != null) {
					String username1 = null;
					String password1 = null;
					try {
						JSONObject responseJSON = new JSONObject(json);
						username1 = responseJSON.getString("username");
						password1 = responseJSON.getString("password");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					SharedPreferences.Editor spe = prefs.edit();
					spe.putString("username", username1);
					spe.putString("password", password1);
					// commit writes synchronously, so the read at the end of this call sees the
					// new name.
					spe.commit();

				}
			} catch (ClientProtocolException e) {
				Log.e("Error creating user", e.getMessage());
				// On a network error nothing is stored and null is returned, so the next call
				// tries again.
				return username;
			} catch (IOException e) {
				Log.e("Error creating user", e.getMessage());
				return username;
			}
		}
		username = prefs.getString("username", null);
		return username;
	}


}
