/*
 * Keeps bookmarked tours in the default shared preferences as seven parallel JSON string arrays
 * (tour id, tour name, guide name, guide id, start X, start Y, full-tour flag), where index c in
 * every array describes the same bookmark. The static helpers either rewrite the full-tour flags
 * or clear every array. The nested task reads the arrays into lists on the UI thread in
 * onPreExecute, updates the flags in doInBackground from local purchases and from a per-guide
 * route request, then writes the lists back in onPostExecute. It must run in that order, because
 * the lists filled first are the state the later steps change and save.
 */
package de.dalrodex.rother_touren.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import de.dalrodex.rother_touren.RestClientGet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookmarks {

	/**
	 * Rebuilds the full-tour array in step with the guide-id array: each bookmark of guideId gets
	 * "true" and the others keep their stored flag. For example, guide ids ["7","9","7"] with
	 * flags ["false"] and guideId "7" become ["true","false","true"].
	 */
	public static void changeToursFullToTrue(Context ctx, String guideId) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
		String	bookmarksGuideIDString			= prefs.getString("bookmarksGuideID", null);
		String bookmarksFullTourString            = prefs.getString("bookmarksFullTour", null);

		ArrayList<String> bookmarksFullTour = new ArrayList<>();

		if(bookmarksGuideIDString !=null) {
			try {

				// A missing full-tour string is read as an empty array, and missing flags
				// default to "false".
				JSONArray	bookmarksFullTourJSON = new JSONArray((bookmarksFullTourString != null) ? bookmarksFullTourString : "[]");
				JSONArray	bookmarksGuideIDJSON = new JSONArray(bookmarksGuideIDString);

				for(int c=0; c<bookmarksGuideIDJSON.length(); c++) {

					String id = bookmarksGuideIDJSON.getString(c);

					if(id.equals(guideId)){
						bookmarksFullTour.add("true");
					} else {
						bookmarksFullTour.add(bookmarksFullTourJSON.optString(c, "false"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs even without stored guide ids, so the flags are then saved as "[]"; after a parse
		// error, only the entries built before it are saved.
		SharedPreferences.Editor spe = prefs.edit();

		spe.putString("bookmarksFullTour", 	new JSONArray(bookmarksFullTour).toString());

		// commit writes synchronously, so the new flags are stored before the method returns.
		spe.commit();

	}

	public static void editBookmarks(Context ctx) {
	}

	/**
	 * Passing null to putString removes each key, so later reads get their null default and the
	 * loaders treat this as no bookmarks.
	 */
	public static void deleteAllBookmarks(Context ctx) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor spe 	= prefs.edit();

		spe.putString("bookmarksTourID", 			null);
		spe.putString("bookmarksTourName", 			null);
		spe.putString("bookmarksGuideName", 		null);
		spe.putString("bookmarksGuideID", 			null);
		spe.putString("bookmarksTourStartX", 		null);
		spe.putString("bookmarksTourStartY", 		null);
		spe.putString("bookmarksFullTour", 			null);

		spe.commit();
	}
    /**
     * Clears the same seven keys as deleteAllBookmarks, with the same result.
     */
    public static void repairAllBookmarks(Context ctx) {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor spe 	= prefs.edit();

        spe.putString("bookmarksTourID", 			null);
        spe.putString("bookmarksTourName", 			null);
        spe.putString("bookmarksGuideName", 		null);
        spe.putString("bookmarksGuideID", 			null);
        spe.putString("bookmarksTourStartX", 		null);
        spe.putString("bookmarksTourStartY", 		null);
        spe.putString("bookmarksFullTour", 			null);

        spe.commit();
    }



	public static class BookmarksTransferHelperTask extends AsyncTask<String , Integer, Boolean> {

		/**
		 * Shown in onPreExecute and dismissed at the end of onPostExecute, whether or not the
		 * update succeeded.
		 */
		private ProgressDialog progressDialog;
		private Activity ctx;
		private String tours [][];


		public BookmarksTransferHelperTask(Activity ctx) {
			this.ctx = ctx;
		}

		/**
		 * Set in onPreExecute and reused in onPostExecute to write the lists back.
		 */
		SharedPreferences prefs;

		/**
		 * Parallel lists, one entry per bookmark at the same index; doInBackground only replaces
		 * full-tour entries with set, so it never changes the list sizes.
		 */
		ArrayList<String> bookmarksTourID 				= new ArrayList<String>();
		ArrayList<String> bookmarksTourName 			= new ArrayList<>();
		ArrayList<String> bookmarksGuideName 			= new ArrayList<>();
		ArrayList<String> bookmarksGuideID 				= new ArrayList<>();
		ArrayList<String> bookmarksTourStartX 			= new ArrayList<>();
		ArrayList<String> bookmarksTourStartY 			= new ArrayList<>();
		ArrayList<String> bookmarksFullTour             = new ArrayList<>();

		/**
		 * Parsed stored arrays, which stay null when their key is missing.
		 */
		JSONArray bookmarksTourIDJSON 	= null;
		JSONArray bookmarksTourNameJSON = null;
		JSONArray bookmarksTourGuideNameJSON = null;
		JSONArray bookmarksGuideIDJSON = null;
		JSONArray bookmarksTourStartXJSON = null;
		JSONArray bookmarksTourStartYJSON = null;
		JSONArray bookmarksFullTourJSON   =null;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(ctx, null , "lade", true);

			prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

			String	bookmarksTourIDString 			= prefs.getString("bookmarksTourID", null);
			String	bookmarksTourNameString 		= prefs.getString("bookmarksTourName", null);
			String	bookmarksGuideNameString		= prefs.getString("bookmarksGuideName", null);
			String	bookmarksGuideIDString			= prefs.getString("bookmarksGuideID", null);
			String	bookmarksTourStartXString		= prefs.getString("bookmarksTourStartX", null);
			String	bookmarksTourStartYString		= prefs.getString("bookmarksTourStartY", null);
			String  bookmarksFullTourString         = prefs.getString("bookmarksFullTour", null);

			// A length above 2 skips both a missing key and the empty array "[]", leaving every
			// list empty.
			if(bookmarksTourIDString !=null && bookmarksTourIDString.length()>2){

				try {
					bookmarksTourIDJSON 	= new JSONArray(bookmarksTourIDString);
					bookmarksTourNameJSON 	= new JSONArray(bookmarksTourNameString);
					bookmarksTourGuideNameJSON = new JSONArray(bookmarksGuideNameString);
					bookmarksGuideIDJSON = new JSONArray(bookmarksGuideIDString);
					bookmarksTourStartXJSON = new JSONArray(bookmarksTourStartXString);
					bookmarksTourStartYJSON = new JSONArray(bookmarksTourStartYString);

                    // Older stored data may lack the full-tour array; in that case every flag
                    // defaults to "false" while the other lists are filled.
                    if(bookmarksFullTourString!=null)
                        bookmarksFullTourJSON = new JSONArray(bookmarksFullTourString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reads each array at the index of the tour-id array; if any array is shorter,
				// getString throws and loading stops at that row.
				try {
					for(int c=0; c<bookmarksTourIDJSON.length(); c++) {
						bookmarksTourID.add(bookmarksTourIDJSON.getString(c));
						bookmarksTourName.add(bookmarksTourNameJSON.getString(c));
						bookmarksGuideName.add(bookmarksTourGuideNameJSON.getString(c));
						bookmarksGuideID.add(bookmarksGuideIDJSON.getString(c));
						bookmarksTourStartX.add(bookmarksTourStartXJSON.getString(c));
						bookmarksTourStartY.add(bookmarksTourStartYJSON.getString(c));
                        bookmarksFullTour.add((bookmarksFullTourJSON!=null) ? bookmarksFullTourJSON.optString(c, "false") : "false");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result !=null && result) {

				// A first entry named "Keine Tour gemerkt" is a placeholder row. If it has no
				// guide entry, "-1", "0", "0" and "false" are added at the front of the
				// guide-specific lists to line them up. The placeholder is removed from every list
				// once a real bookmark follows it. Example: names ["Keine Tour gemerkt","A"] with
				// guide ids ["5"] become ["-1","5"], and removing index 0 leaves ["A"] and ["5"].
				if(bookmarksTourName.size()>0 &&  bookmarksTourName.get(0).equals("Keine Tour gemerkt")) {

					if(bookmarksTourName.size() > bookmarksGuideID.size()){
						bookmarksGuideID.add(0, "-1");
						bookmarksTourStartX.add(0, "0");
						bookmarksTourStartY.add(0, "0");
                        bookmarksFullTour.add(0, "false");
					}
					if(bookmarksTourName.size()>1) {
						bookmarksTourID.remove(0);
						bookmarksTourName.remove(0);
						bookmarksGuideName.remove(0);
						bookmarksGuideID.remove(0);
						bookmarksTourStartX.remove(0);
						bookmarksTourStartY.remove(0);
                        bookmarksFullTour.remove(0);
					}
				}

				SharedPreferences.Editor spe = prefs.edit();

				if ( bookmarksTourID != null ) {
					try {

						spe.putString("bookmarksTourID", new JSONArray(bookmarksTourID).toString());
						spe.putString("bookmarksTourName", new JSONArray(bookmarksTourName).toString());
						spe.putString("bookmarksGuideName", new JSONArray(bookmarksGuideName).toString());
						spe.putString("bookmarksGuideID", new JSONArray(bookmarksGuideID).toString());
						spe.putString("bookmarksTourStartX", new JSONArray(bookmarksTourStartX).toString());
                        spe.putString("bookmarksTourStartY", new JSONArray(bookmarksTourStartY).toString());
                        spe.putString("bookmarksFullTour", (bookmarksFullTour!=null)?new JSONArray(bookmarksFullTour).toString():new JSONArray(bookmarksTourStartY).toString());
					}catch(Exception e){}
				}

				spe.commit();

				// getPreferences is the activity's own private file, separate from the default
				// preferences that hold the bookmarks; the flag records that the bookmarks were
				// rewritten.
				SharedPreferences sharedPref = ctx.getPreferences(Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("KEY_BOOKMARKS_EDITED", true);
				editor.commit();
			}

			progressDialog.dismiss();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// The set removes duplicate guide ids, so each guide is requested at most once.
			Set<String> guideIds = new HashSet<>();
			guideIds.addAll(bookmarksGuideID);

			// A purchased guide marks all its bookmarks as full and is dropped from the set, so no
			// request is made for it.
			List<String> localBoughtGuideIds = getLocalPurchases(ctx);

			if (localBoughtGuideIds != null) {
				for (String guideId : localBoughtGuideIds) {
					if (guideIds.contains(guideId)) {
						guideIds.remove(guideId);
						for (int i = 0; i < bookmarksGuideID.size(); i++) {
							if (bookmarksGuideID.get(i).equals(guideId)) {
								// set(i) requires the full-tour list to be as long as the guide
								// list. With old data the full-tour list is filled with "false"
								// when it is loaded.
								bookmarksFullTour.set(i, "true");
							}
						}
					}
				}
			}

			// Any request exception returns false, and onPostExecute then saves nothing, including
			// the flags already set for purchased guides.
			for (String guideId : guideIds) {
				JSONArray result = null;

				try {
					String url = "https://www.tours.example/service/v005/routes/?routeCollectionId=" + guideId + "&srid=4326";

					result = RestClientGet.getJSON(url, ctx);

				} catch (Exception e) {
					return false;
				}
				// A null response skips that guide and leaves its flags as loaded.
				if (result != null) {

					tours = new String[result.length()][];

					for (int i = 0; i < result.length(); i++) {
						try {
							JSONObject json_data = result.getJSONObject(i);
							tours[i] = new String[2];

							// A single entry without "id" or "status" ends the whole task with
							// false.
							if (json_data.has("id") && json_data.has("status")){

								int pos = -1;

								// Linear search for the first bookmark with this tour id; only
								// that first match is updated.
								for(int k=0; k<bookmarksTourID.size(); k++) {
									if(bookmarksTourID.get(k).equals(json_data.getString("id"))){
										pos = k;
										break;
									}
								}

								if(pos > -1){

									// Only the status "PUBLIC" gives "true"; any other status
									// resets the flag to "false".
									String full = "false";

									if(json_data.getString("status").contentEquals("PUBLIC"))
										full = "true";

									bookmarksFullTour.set(pos, full);
								}

							} else {
								return false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}

					}
				}
			}



			return true;
		}
	}

	/**
	 * Reads the "localPurchases" JSON array of guide ids and returns an empty list when the key is
	 * absent.
	 */
	private static ArrayList<String> getLocalPurchases(Context cxt){
		ArrayList<String> localPurchases =new ArrayList<>();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String purchasesString = prefs.getString("localPurchases", null);


		JSONArray purchasesJSON = null;

		if(purchasesString !=null) {

			try {
				purchasesJSON = new JSONArray(purchasesString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				for (int c = 0; c < purchasesJSON.length(); c++) {
					localPurchases.add(purchasesJSON.getString(c));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return localPurchases;
	}







}
