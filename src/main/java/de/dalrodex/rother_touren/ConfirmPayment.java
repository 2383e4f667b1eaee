/*
 * Checks a purchase JSON record against an expected payload and returns 1, or 0 when the record's
 * developerPayload differs.
 */
package de.dalrodex.rother_touren;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayment {
	
	public static int confirmPayment(String JSONdata, String signature, String purchasePayload ){
	// Starts at 1, so a JSONException from bad JSON or any missing key among the four read keys
	// still returns 1.
	int status = 1;

		try {
			
			JSONObject data = new JSONObject(JSONdata);
			String validPayload = data.getString("developerPayload");
			String receipt = data.getString("purchaseTime");
			String state = data.getString("purchaseState");
			String userPayload =data.getString("purchaseToken");
				if(!validPayload.equals(purchasePayload)){
					status = 0;
					}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	return status;
	}
}
