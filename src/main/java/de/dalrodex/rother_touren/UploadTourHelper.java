/*
 * Shares a recorded hike with a remote tour service over HTTP. It creates a tour, uploads the
 * track geometry, creates one point of interest per photo and attaches each photo, then records
 * the result in the stored list of recorded tours. Each request built in this class uses Basic
 * authentication from the username and password in the default shared preferences. The steps share
 * static state: tourID, recordedFilename and recordedToursList name the current upload,
 * imagePOIFiles pairs each built POI with its photo, and tourUploaded collects the outcome as the
 * steps run. Order matters, because geometry and POIs need the ID that createTour reads from the
 * Location header, and the image step relies on createPOIs returning IDs in the order buildPOIs
 * filled imagePOIFiles.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTourHelper {
	
	/**
	 * Reassigned to the default shared preferences by every method that sends a request, just
	 * before the username and password are read.
	 */
	static SharedPreferences prefs;
	static  String LOG_TAG = "UploadTourHelper";
	/**
	 * Outcome flag shared by the upload steps: uploadGeo sets it from the geometry status and
	 * createPOIs only clears it. uploadPOIsImages clears it before each image and sets it on 200
	 * or 201, so when photos exist it ends holding the result of the last image request.
	 */
	static Boolean tourUploaded = false;
	/**
	 * checkTourID declares a local TIMEOUT of 6000 that hides this field, and the HttpClient
	 * requests pass 20000 directly.
	 */
	static final int TIMEOUT = 20000;
	/**
	 * ID and list name of the upload in progress; uploadPOIsImages reads both when it stores the
	 * final status, so they must be set before it runs.
	 */
	static  String tourID, recordedFilename;
	/**
	 * Stored recorded-tours list; each entry holds the name at index 0, the server tour ID or null
	 * at index 1, and a "true" or "false" completion flag at index 2.
	 */
	static  ArrayList<ArrayList<String>> recordedToursList; 
	/**
	 * Set while checkUploadQueue walks the list, so a second call made meanwhile returns without
	 * doing anything; the finally block there clears it even if an upload throws.
	 */
	static boolean uploadQueueRunning = false;

	
	/**
	 * Photo file names, one per built POI in buildPOIs order, so index i belongs to the i-th ID
	 * returned by createPOIs.
	 */
	public static ArrayList<String> imagePOIFiles = new ArrayList<String>();
	
	/*
	 * uploads a tour by filename
	 */
	
	public static String uploadTour(Context cxt, String filename){ 
				
		// The track is read from RecordingHelper.getRecordedTour(), so the wanted recording must
		// already be loaded. Both static lists are reset here so that nothing from an earlier
		// upload pairs with this one.
		recordedToursList = new ArrayList<ArrayList<String>>();
		imagePOIFiles = new ArrayList<String>();
		
		recordedFilename = filename;
		JSONArray builtPOIs; 
		ArrayList<String> createdPOIs;
		String coordinate;
		
		Log.d(LOG_TAG,"------------------ new upload ------------------");
		Log.d(LOG_TAG,"filename: " + filename);
		
		tourUploaded = false;
		tourID = null;
		// createTour returns null on any failure, including a missing Location header; in that
		// case nothing else is sent and null is returned.
		tourID = createTour(cxt, filename);
		Log.d(LOG_TAG,"tourID: " + tourID);
		
		if (tourID !=null){
			coordinate = buildUploadGeo(RecordingHelper.getRecordedTour());
			
			recordedToursList = RecordingHelper.loadRecordedToursList(cxt);
			// The entry gets the new ID and status "false" before the geometry is sent, so an
			// interrupted upload is later found by checkUploadQueue with an ID and resumed if the
			// server still has that tour.
			updateTourlistUploadID(recordedToursList, tourID, filename, cxt);
			uploadGeo(tourID, coordinate,cxt);
			
			builtPOIs = buildPOIs(RecordingHelper.getRecordedTour(), tourID, cxt);
			createdPOIs = createPOIs(tourID, builtPOIs, cxt);
			// uploadPOIsImages already stores tourUploaded as the entry's status; the branch below
			// writes "true" again or shows the failure alert.
			uploadPOIsImages(createdPOIs,cxt);
			
			
			if (tourUploaded){
				updateTourlistUploadStatus(recordedToursList, tourID, filename, "true",cxt);
			}else{
				AlertBuilder.makeAlert(cxt, "Teilen nicht erfolgreich", "Die Tour konnte nicht geteilt werden.\nBitte überprüfen Sie Ihre Internetverbindung und versuchen Sie es erneut.", "OK");
			}
			
			// The ID is returned even when a later step failed; only a failed createTour yields
			// null.
			return tourID;
			
		}
		
		return null;
	}

	/**
	 * Replaces every entry whose name before the first "_" equals filename with [name, tourID,
	 * "false"], then saves the whole list. For example, entries "A_1" and "A_2" both match
	 * filename "A".
	 */
	private static void updateTourlistUploadID(
			ArrayList<ArrayList<String>> recordedToursList, String tourID, String filename, Context cxt) {

		Object tempString;
		Object tempString1;
		ArrayList<String> tempList;
				
		for (int i = 0; i<recordedToursList.size();i++){
			tempString = recordedToursList.get(i).get(0);
			tempString1 = tempString.toString().split("_")[0];
	
			if (tempString1.equals(filename)){
				
				tempList = new ArrayList<String>();
				tempList.add(recordedToursList.get(i).get(0));
				tempList.add(tourID);
				tempList.add("false");
	
				// Removing and re-adding at the same index keeps the list's order and size, so the
				// loop index stays valid.
				recordedToursList.remove(i);
				recordedToursList.add(i, tempList);
			}
			
		}
			
		RecordingHelper.updateRecordedToursList(recordedToursList, cxt);
		
		
	}
	/**
	 * Works like updateTourlistUploadID, except that an entry matches only when its whole name
	 * equals filename, and the given status string is stored.
	 */
	private static void updateTourlistUploadStatus(
			ArrayList<ArrayList<String>> recordedToursList, String tourID, String filename,String uploadStatus, Context cxt) {

		
		Object tempStringObj;
		String tempString;
		ArrayList<String> tempList;
		
		for (int i = 0; i<recordedToursList.size();i++){
			
			tempStringObj = recordedToursList.get(i).get(0);
			tempString = tempStringObj.toString();
						
			if (tempString.equals(filename)){
				
				tempList = new ArrayList<String>();
				tempList.add(recordedToursList.get(i).get(0));
				tempList.add(tourID);
				tempList.add(uploadStatus);
	
				recordedToursList.remove(i);
				recordedToursList.add(i, tempList);
			}
			
		}
			
		RecordingHelper.updateRecordedToursList(recordedToursList, cxt);
		
	}
	/**
	 * Sends one PUT per created POI, with that POI's photo as the body after resizing and base64
	 * encoding. A photo that fails to load is skipped without touching tourUploaded.
	 */
	private static String uploadPOIsImages(ArrayList<String> createdPOIs, Context cxt) {
		
		Bitmap localBitmap;
		Bitmap resizedBitmap;
		String base64Image, uploadComplete = "true", authorizationString;	
		
		// The loop is bounded by createdPOIs, which is never longer than imagePOIFiles; both
		// follow builtPOIs order from the start, so index i pairs each ID with its photo.
		for (int i=0; i<createdPOIs.size();i++){
			localBitmap = ImageLoader.loadLocalImage(imagePOIFiles.get(i), cxt);
			
			if (localBitmap!=null){
				
				resizedBitmap = resizeBitmap(localBitmap);
				base64Image = convertBitmapBase64(resizedBitmap);
				
				// The POI ID goes into the path, and the X-Encoding header below marks the body as
				// base64 text.
				String mUrl = "https://api.tourservice.example/service/v005/pois/"+createdPOIs.get(i)+"/content/image/?srid=4326";
				
				prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
				String username = prefs.getString("username", null);
				String password = prefs.getString("password", null);
				
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPut postMethod = new HttpPut(mUrl);
				
				authorizationString = "Basic "
				+ Base64.encodeToString((username + ":" + password)
						.getBytes(), Base64.NO_WRAP);
				
				try {
					// Cleared before each request so that a success from an earlier image does not
					// carry over; only a 200 or 201 sets it again.
					tourUploaded = false;
					postMethod.addHeader("Accept", "application/json");
					postMethod.addHeader("Content-Type",
							"application/json; charset=UTF-8");
					postMethod.addHeader("X-Encoding", "base64");
					postMethod.addHeader("Authorization", authorizationString);

					StringEntity entity = new StringEntity(base64Image, HTTP.UTF_8);
					entity.setContentType("application/json;charset=UTF-8");
					entity.setContentEncoding(new BasicHeader(
							HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
					postMethod.setEntity(entity);
					HttpResponse response = httpClient.execute(postMethod);
					if ((String.valueOf(response.getStatusLine()
							.getStatusCode())).equals("200")
							|| String.valueOf(
									response.getStatusLine().getStatusCode())
									.equals("201")) {
						tourUploaded = true;
						Log.d(LOG_TAG, "uploadPOIsImages Success. Tour: "
								+ tourID);

					}
					Log.d(LOG_TAG,
							"uploadPOIsImages STATUS CODE: "
									+ String.valueOf(response.getStatusLine()
											.getStatusCode()));
					// A new client is built for each image, so its connection manager is shut down
					// on both the success path and the exception path.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					httpClient.getConnectionManager().shutdown();
					tourUploaded = false;
					Log.d(LOG_TAG, "uploadPOIsImages Error:"
							+ e.toString());

				}
			}
		}
		
		// Records the outcome under recordedFilename, the name of the tour being uploaded, which is the
		// full list key; updateTourlistUploadStatus compares whole names, not the part before "_".
		updateTourlistUploadStatus(recordedToursList, tourID, recordedFilename, tourUploaded.toString(), cxt);
		
		// Returns the same outcome that was recorded above.
		uploadComplete = tourUploaded.toString();
		return uploadComplete;
		
		
	}

	/**
	 * Turns each track point that has a photo (column 3 not null) into a POI JSON object. The
	 * photo file is appended to imagePOIFiles at the same position.
	 */
	private static JSONArray buildPOIs(ArrayList<ArrayList<String>> recordedTour, String tourID, Context cxt) {
		
		JSONArray outArray; 
		JSONObject outObject, pointObject, contentObject;
		int counter; 
		double tempLat, tempLng;
		String timeStamp; 
		SimpleDateFormat sdf;
		Date netDate;
		
		imagePOIFiles = new ArrayList<String>();
		counter = 0;
		outArray = new JSONArray();
		
		
		for (int i=0; i<recordedTour.size(); i++){
													
			if (recordedTour.get(i).get(3)!=null){
				
				
				outObject = new JSONObject();
				pointObject = new JSONObject();
				contentObject = new JSONObject();
				
				// Columns 0 and 1 hold latitude and longitude as text; below, latitude goes into x
				// and longitude into y.
				tempLat = Double.parseDouble(String.valueOf(recordedTour.get(i).get(0)));
				tempLng = Double.parseDouble(String.valueOf(recordedTour.get(i).get(1)));
				
				timeStamp = String.valueOf(recordedTour.get(i).get(11));
				
				// No locale is given; the time zone is set to UTC so the time matches the
				// " +0000" suffix.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Column 11 holds epoch milliseconds; for example, 0 formats as "1970-01-01
				// 00:00:00 +0000".
				netDate = (new Date(Long.parseLong(timeStamp)));
				timeStamp = sdf.format(netDate);
				timeStamp = timeStamp + " +0000";
	
				try {
					outObject.put("createdAt", timeStamp);
					outObject.put("category", 216);
					pointObject.put("y", tempLng);
					pointObject.put("x", tempLat);
					outObject.put("point", pointObject);
					contentObject.put("hasImage", true);
					outObject.put("content", contentObject);

					outObject.put("name", "Foto");
					outObject.put("permission", "5");
					
					// coordinateIndex is the point's position in the full track (i), not its
					// position among the POIs.
					outObject.put("coordinateIndex", i);
					
					// counter advances only after the object is stored, so a JSONException leaves
					// no gap and adds no file name, which keeps both lists aligned.
					outArray.put(counter, outObject);	
					
					imagePOIFiles.add(String.valueOf(recordedTour.get(i).get(3)));
					counter++;

				} catch (JSONException e) {
					Log.d(LOG_TAG,"buildPOIs Error:"+e.toString());
				}

			}
			
		}
		Log.d(LOG_TAG,"buildPOIs Success:");
		return outArray;
		
	}
	/**
	 * Posts each built POI to the tour's POI collection, reusing one HttpPost and swapping only
	 * its entity. The new POI IDs are returned in request order.
	 */
	public static ArrayList<String> createPOIs(String tourID, JSONArray builtPOIs, Context cxt){
		
		String mUrl = "https://api.tourservice.example/service/v005/tours/"+tourID+"/pois/?srid=4326";
		ArrayList<String> resultIDs = new ArrayList<String>();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		
		String username = prefs.getString("username", null); 
		String password = prefs.getString("password", null);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
	 
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost postMethod  = new HttpPost(mUrl);
	            	
	    String authorizationString = "Basic " + Base64.encodeToString(
	    (username + ":" + password).getBytes(), Base64.NO_WRAP);
	    
		try{
			postMethod.addHeader("Accept", "application/json");
			postMethod.addHeader("Content-Type", "application/json; charset=UTF-8");
			postMethod.addHeader("Authorization", authorizationString);
			HttpResponse response;
			
			for (int i = 0; i<builtPOIs.length(); i++){

				StringEntity entity = new StringEntity(builtPOIs.get(i).toString(), HTTP.UTF_8);
			    entity.setContentType("application/json;charset=UTF-8");
			    entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
			    postMethod.setEntity(entity);
		   	    response = httpClient.execute(postMethod);
					
		   	    // The ID is the Location header text after "pois/". A missing header throws and
		   	    // ends the loop, so later POIs are not created and the list holds only the earlier
		   	    // IDs.
		   	    resultIDs.add(response.getFirstHeader("Location").getValue().split("pois/")[1]);
				
				// Only 200 counts as success here; any other code clears tourUploaded, while the
				// ID taken above is still kept.
				if (String.valueOf(response.getStatusLine().getStatusCode()).equals("200") != true ){
					tourUploaded = false;
				}
				Log.d(LOG_TAG,"createPOIs STATUS CODE: " + String.valueOf(response.getStatusLine().getStatusCode()));
			}
			
		}catch(Exception e){
			Log.d(LOG_TAG,"createPOIs Error:"+e.toString());
			
			tourUploaded = false;
			
	    }
		
		httpClient.getConnectionManager().shutdown();
		return resultIDs;
	
	}

	/**
	 * PUTs the track JSON as the tour's geometry and returns the status code as text, or null when
	 * the request threw before a response arrived.
	 */
	private static String uploadGeo(String tourID, String coordinate,Context cxt) {
		
		String mUrl = "https://api.tourservice.example/service/v005/tours/"+tourID+"/geometry/?srid=4326";
		
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		
		String username = prefs.getString("username", null); 
		String password = prefs.getString("password", null);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
	 
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;  

		HttpPut postMethod  = new HttpPut(mUrl);
	            	
	    String authorizationString = "Basic " + Base64.encodeToString(
	    (username + ":" + password).getBytes(), Base64.NO_WRAP);
	    
		try{
			postMethod.addHeader("Accept", "application/json");
			postMethod.addHeader("Content-Type", "application/json; charset=UTF-8");
			postMethod.addHeader("Authorization", authorizationString);
			
			StringEntity entity = new StringEntity(coordinate, HTTP.UTF_8);
		    entity.setContentType("application/json;charset=UTF-8");
		    entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
		    postMethod.setEntity(entity);
		    response = httpClient.execute(postMethod);
		    
		    Log.d(LOG_TAG,"STATUS CODE: " + String.valueOf(response.getStatusLine().getStatusCode()));
		    
		    // Set only for a 2xx status code; any other code or an exception marks the upload as
		    // failed.
		    tourUploaded = response.getStatusLine().getStatusCode() / 100 == 2;
		    
	    }catch(Exception e){
	    	Log.d("Error uploading tour",e.toString());
	    	tourUploaded = false;
	    }
		httpClient.getConnectionManager().shutdown();
			
		// checkUploadQueue goes on to the POI steps only when this text is "200".
		if (response != null) {
			return String.valueOf(response.getStatusLine().getStatusCode());
		}else{
			return null;
		}
		
	}

	/**
	 * POSTs a new hike tour and returns the text after "tours/" in the Location header. Any
	 * exception, including an absent header, is logged and leaves null; the status code is only
	 * logged.
	 */
	public static String createTour(Context cxt, String tourNameIn){
		
		String mUrl = "https://api.tourservice.example/service/v005/tours/";
		String responseLocation, tourID = null;  
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		
		String username = prefs.getString("username", null); 
		String password = prefs.getString("password", null);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
	 
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost postMethod  = new HttpPost(mUrl);
	            	
	    String authorizationString = "Basic " + Base64.encodeToString(
	    (username + ":" + password).getBytes(), Base64.NO_WRAP);
	    
	    PackageInfo pinfo;
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String version = android.os.Build.VERSION.RELEASE;
			pinfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			String versionName = pinfo.versionName;
			// Device descriptor sent as trackSourceDevice: manufacturer, model, "android", OS
			// release, an app path and the version name, joined by "/".
			String tracksourcedevice = manufacturer + "/" + model + "/android/" + version + "/app.example.trails/" + versionName;
				
	    	String tourName;
	    	// A given name is cut at its first "_". With no name, the map activity's current name
	    	// is used, then the "tourName" preference, then "meineTour".
	    	if (tourNameIn != null){ 
	    		tourName = tourNameIn.split("_")[0];
	    	}else{
	    		if (Main_Map_Activity.tourName == null){
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
	    			tourName = prefs.getString("tourName","meineTour");
	    		}else{
				tourName = Main_Map_Activity.tourName;
	    		}
		
	    	}
	    		
			// Only the name passes through JSONObject.quote; the rest of the body is fixed text
			// plus the device descriptor.
			String outString = "{\"name\" : "+JSONObject.quote(tourName)+", \"content\" : {\"hasImage\": false}, \"sport\" : \"hike\", \"tags\" : [\"!@sport/hike\"], \"trackSourceDevice\" : \""+tracksourcedevice+"\"}";
			
			postMethod.addHeader("Accept", "application/json");
			postMethod.addHeader("Content-Type", "application/json; charset=UTF-8");
			postMethod.addHeader("Authorization", authorizationString);

			StringEntity entity = new StringEntity(outString, HTTP.UTF_8);
		    entity.setContentType("application/json;charset=UTF-8");
		    entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
		    postMethod.setEntity(entity);
		    HttpResponse response = httpClient.execute(postMethod);
		    
		    responseLocation = response.getFirstHeader("Location").getValue();
		    tourID = responseLocation.split("tours/")[1];
			
		    Log.d(LOG_TAG,"create Tour STATUS CODE: " + String.valueOf(response.getStatusLine().getStatusCode()));
		    
	    }catch(Exception e){
	    	Log.d(LOG_TAG,"createTour Error: "+ e.toString());
	    }
	    httpClient.getConnectionManager().shutdown();
	    
	    return tourID;
		
	}
	/**
	 * Serializes every track point in track order as {x: latitude, y: longitude, z: altitude,
	 * time} into a JSON array string.
	 */
	private static String buildUploadGeo(
			ArrayList<ArrayList<String>> recordedTour) {
		
		JSONArray outArray;
		JSONObject outObject;
		double tempLat;
		double tempLng;
		double tempAlt;
		String timeStamp;
		SimpleDateFormat sdf;
		Date netDate;
		String result;
		
		outArray = new JSONArray();
			
		for (int i=0; i<recordedTour.size(); i++){
			
			outObject = new JSONObject();
			
			// A non-numeric column throws NumberFormatException out of this method, since only
			// JSONException is caught below.
			tempLat = Double.parseDouble(String.valueOf(recordedTour.get(i).get(0)));
			tempLng = Double.parseDouble(String.valueOf(recordedTour.get(i).get(1)));
			tempAlt = Double.parseDouble(String.valueOf(recordedTour.get(i).get(2)));
			
			timeStamp = String.valueOf(recordedTour.get(i).get(11));
			
			// Locale.GERMANY only fixes the digit format; the time zone is set to UTC to match
			// the appended " +0000".
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			netDate = (new Date(Long.parseLong(timeStamp)));
			timeStamp = sdf.format(netDate);
			timeStamp = timeStamp + " +0000";

			try {
				outObject.put("y", tempLng);
				outObject.put("x", tempLat);
				outObject.put("z", tempAlt);
				outObject.put("time",timeStamp);

				// Putting at index i keeps array positions equal to track indices; a point skipped
				// by a JSONException leaves a null slot once a later point is stored.
				outArray.put(i, outObject);	
			} catch (JSONException e) {
				Log.d(LOG_TAG,"buildUploadGeo Error: "+e.toString());
			}				
		}
		
		result = outArray.toString();
		Log.d(LOG_TAG,"buildUploadGeo Result: "+result.length());
		
		return result;
	}

	/**
	 * Fetches the tour's current JSON, sets its status to "PUBLIC" and PUTs the whole object back.
	 * A fetch or parse failure returns false before any PUT is made.
	 */
	static boolean publishRecordedTour(String recordedTourID, Context cxt) {

		String resultString;
		final JSONObject resultObject;

		try {
			resultString = RestClientGet.getAuth(cxt, "https://api.tourservice.example/service/v005/tours/"+recordedTourID+"/");
			resultObject = new JSONObject(resultString);
			
			resultObject.put("status", "PUBLIC");
			
		} catch( Exception e ) {
			e.printStackTrace();
			return false;
		}
		
        String mUrl = "https://api.tourservice.example/service/v005/tours/"+recordedTourID+"/";
        	
    	prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
  	
    	String username = prefs.getString("username", null); 
    	String password = prefs.getString("password", null);
    	
    	HttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, 20000);

    	HttpClient httpClient = new DefaultHttpClient(httpParams);

    	HttpPut postMethod  = new HttpPut(mUrl);
            	
        String authorizationString = "Basic " + Base64.encodeToString(
        (username + ":" + password).getBytes(), Base64.NO_WRAP);
        
    	try{
    		postMethod.addHeader("Accept", "application/json");
    		postMethod.addHeader("Content-Type", "application/json; charset=UTF-8");
    		postMethod.addHeader("Authorization", authorizationString);
    		
    		StringEntity entity = new StringEntity(resultObject.toString(), HTTP.UTF_8);
            entity.setContentType("application/json;charset=UTF-8");
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
            postMethod.setEntity(entity);
            HttpResponse response = httpClient.execute(postMethod);
            
            Log.d(LOG_TAG,"publishRecordedTour STATUS CODE: " + String.valueOf(response.getStatusLine().getStatusCode()));
            
            // Returns true only for a 2xx status code.
            return response.getStatusLine().getStatusCode() / 100 == 2;
            
        }catch(Exception e){
        	Log.d(LOG_TAG,"publishRecordedTour Error: "+ e.getMessage());
        	
        	return false;
        } finally {
        	// Runs after the return value is computed, so the client is shut down on every path of
        	// the PUT.
        	httpClient.getConnectionManager().shutdown();
        }
		
	}
	/**
	 * Fits the image inside 1024x1024 while keeping its aspect ratio. For example, 4000x3000
	 * becomes 1024 x floor(1024/4000*3000) = 1024x768, and 2000x2000 takes the else branch to
	 * 1024x1024. Images within the bound keep their size.
	 */
	private static Bitmap resizeBitmap(Bitmap localBitmap) {
				
		int mMaxWidth = 1024;
		int mMaxHeight = 1024;
		int bitmapWidth = localBitmap.getWidth();
		int bitmapHeight = localBitmap.getHeight();
		int bitmapResizedWidth = bitmapWidth;
		int bitmapResizedHeight = bitmapHeight;
		
		if (bitmapWidth > mMaxWidth || bitmapHeight > mMaxHeight) {
			if (bitmapWidth > bitmapHeight) {
				bitmapResizedWidth = mMaxWidth;
				bitmapResizedHeight = (int) Math.floor((double) mMaxWidth/ (double) bitmapWidth* (double) bitmapHeight);
			} else {
				bitmapResizedHeight = mMaxHeight;
				bitmapResizedWidth = (int) Math.floor((double) mMaxHeight / (double) bitmapHeight * (double) bitmapWidth);
			}
		}
		// The false filter flag turns off bilinear filtering while scaling.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(localBitmap,bitmapResizedWidth, bitmapResizedHeight, false);
		
		return resizedBitmap;
	}
	/**
	 * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT inserts line
	 * breaks into the output, unlike the NO_WRAP used for the authorization headers.
	 */
	private static String convertBitmapBase64(Bitmap resizedBitmap) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		resizedBitmap.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
		String encoded = android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT);
		
		return encoded;
	}

	/**
	 * Handles each stored entry whose flag is "false". With no ID it uploads from scratch; with an
	 * ID it asks the server whether that tour exists, then either uploads anew or resumes from the
	 * geometry step. Entries marked "true" are skipped.
	 */
	public static void checkUploadQueue(Context cxt) {
		
		String tourName, tourID, response, tourComplete, coordinate, uploadComplete;
		Boolean idAvailable;
		ArrayList<ArrayList<String>> recordedToursList;
		JSONArray builtPOIs;
		ArrayList<String> createdPOIs;
		
		recordedToursList = RecordingHelper.loadRecordedToursList(cxt);
		if (uploadQueueRunning == false){	
			uploadQueueRunning = true;
			try {

			for (int i = 0; i<recordedToursList.size();i++){
				
				tourName = recordedToursList.get(i).get(0).toString();
				if (recordedToursList.get(i).get(1)==null){
					tourID = null;
				}else{	
					tourID = recordedToursList.get(i).get(1).toString();
				}
				tourComplete = recordedToursList.get(i).get(2).toString();


				if (tourID == null && tourComplete.equals("false")){
							
					RecordingHelper.loadTourRecording(tourName, cxt);
					uploadTour(cxt,tourName);
					
				}else{ if (tourID != null && tourComplete.equals("false")){
						
					// checkTourID returns false for any status other than 200 and for network
					// errors, so those cases also lead to a fresh upload under a new tour.
					idAvailable = checkTourID(tourID, cxt);
					
					if (idAvailable == false){
						
						// The recording is loaded first so uploadTour reads this tour's track.
						RecordingHelper.loadTourRecording(tourName, cxt);
						uploadTour(cxt,tourName);
						
					}else{
						
						RecordingHelper.loadTourRecording(tourName, cxt);
						coordinate = buildUploadGeo(RecordingHelper.getRecordedTour());
						// Reassigning the local list also changes what the enclosing loop walks
						// from here on.
						recordedToursList = RecordingHelper.loadRecordedToursList(cxt);
						// The statics are set by hand because uploadTour is not called on this
						// path, and uploadPOIsImages reads them for its status update.
						UploadTourHelper.recordedToursList = recordedToursList;
						UploadTourHelper.tourID = tourID;
						UploadTourHelper.recordedFilename = tourName;
						
						updateTourlistUploadID(recordedToursList, tourID, tourName, cxt);
						response = uploadGeo(tourID, coordinate,cxt);
						
						if (response != null) {
							// Only 200 continues to the POI and image steps. Other codes show the
							// failure alert, and null (the request threw) does neither.
							if (response.equals("200")){
								
								builtPOIs = buildPOIs(RecordingHelper.getRecordedTour(), tourID,cxt);
								
								createdPOIs = createPOIs(tourID, builtPOIs,cxt);
								uploadComplete = uploadPOIsImages(createdPOIs,cxt);
								
								// uploadPOIsImages has already written this same name, ID and
								// status, so this write leaves the entry unchanged.
								if (uploadComplete.equals("true")){
									updateTourlistUploadStatus(recordedToursList, tourID, tourName, uploadComplete,cxt);
								}
								
							}else{
								AlertBuilder.makeAlert(cxt, "Teilen nicht erfolgreich", "Die Tour konnte nicht geteilt werden.\nBitte überprüfen Sie Ihre Internetverbindung und versuchen Sie es erneut.", "OK");
							}
						}
						
					}
					
				}
			}	
			}
			
			
			
			} finally {
			uploadQueueRunning = false;
			}

		}
			
	}

	/**
	 * GETs the tour with a 6-second connect and read timeout and returns true only for status 200;
	 * a 404, any other code and every caught exception give false.
	 */
	private static Boolean checkTourID(String tourID, Context cxt) {
		
		URL u;
		HttpURLConnection c = null;
		String authentication, encoding, username, password, mUrl;
		int status, TIMEOUT = 6000;
		Boolean idAvailable = false;
		
		try {
			
			// These System properties change settings for the whole process, not just this
			// connection.
			System.setProperty("http.keepAlive", "false");
			System.setProperty("java.net.preferIPv4Stack", "true");
		    
	        mUrl = "https://api.tourservice.example/service/v005/tours/"+tourID+"/";
	        	
	    	prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
	  	
	    	username = prefs.getString("username", null); 
	    	password = prefs.getString("password", null);
	    	
	    	authentication = username + ":" + password;
	    	
	    	encoding = Base64.encodeToString(authentication.getBytes(), Base64.NO_WRAP);
	        
	    	u = new URL(mUrl);
	        
		    c = (HttpURLConnection) u.openConnection();
		    c.setRequestMethod("GET");
		    c.setRequestProperty ("Authorization", "Basic " + encoding);
		    c.setRequestProperty("Content-length", "0");
		    c.setUseCaches(true);
		    c.setAllowUserInteraction(false);
		    c.setConnectTimeout(TIMEOUT);
		    c.setReadTimeout(TIMEOUT);
		    c.connect();
		    
		    status = c.getResponseCode();
	    
		    switch (status) {
		        case 200:
		            idAvailable = true;
		            break;
		        case 404:
		            idAvailable = false;
		    }
		           
		    c.disconnect();
	           
	    } catch (MalformedURLException e) {
	    	Log.e("MalformedURLException : " ,e.toString());
	    	idAvailable = false;
	    }catch (IOException ex) {
	    	 idAvailable = false;
	    	 Log.e("IOException : " ,ex.toString());
	    } finally {
	    	if (c != null) {
	    		c.disconnect();
	    	}
	    }
		
		return idAvailable;
	}


}
