/*
 * Sends authenticated JSON POST requests to a server: one bookmarks a tour under a guide name, one
 * redeems a voucher code and returns the URL from the reply, and one posts a purchase confirmation
 * and then shows a dialog. Each request reads the stored username and password from the default
 * shared preferences, builds a new HTTP client with a 15 second connection timeout and sends a
 * Basic Authorization header. Exceptions are logged and give a null result. The static fields are
 * overwritten by the calls that set them and are shared by all callers.
 */
package de.dalrodex.rother_touren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RestClientPut {
	 
    static Context context;
	/**
	 * Milliseconds for HttpConnectionParams.setConnectionTimeout; it limits only establishing the
	 * connection, not waiting for the reply.
	 */
	static final  int TIMEOUT = 15000;
	
	static SharedPreferences prefs;
	static String LOG_TAG = "HTTP_POST";
	/**
	 * Status line text of the last purchase confirmation that got a reply, such as "HTTP/1.1 200
	 * OK"; null until one does.
	 */
	public static String purchaseResponse;

	
	
	/**
	 * Returns the raw response, or null when building or sending the request throws. The status
	 * code is only logged, so a 4xx or 5xx reply still comes back as a non-null response.
	 */
	public static HttpResponse doPostBookmark(Context cxt ,String mUrl,  final String  tourID, final String guideName)
	{
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String username = prefs.getString("username", null);
		String password = prefs.getString("password", null);
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		
		HttpResponse  httpResponse = null;
		HttpPost      httpPost = new HttpPost(mUrl);
	
		// With no stored credentials both values are null, and string concatenation gives
		// "null:null", which is still encoded and sent.
		String authString = username + ":" + password;
		// NO_WRAP keeps the Base64 text on one line, as a header value needs.
		String authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP);
		
		try{
		
			httpPost.addHeader("Accept","application/json");
			httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
			httpPost.addHeader("Authorization",authStringEnc);		
		
			// JSONObject.quote adds the quotes and escapes the value, so tourID 42 and guideName
			// Alpen give {"routeId" : "42" , "name" : "Alpen" }; the ID is always sent as a JSON
			// string.
			StringEntity bodyPost = new StringEntity("{\"routeId\" : "+JSONObject.quote(tourID)+" , \"name\" : "+JSONObject.quote(guideName)+" }","UTF-8");  // Json String to be posted;
			bodyPost.setContentType("application/json;charset=UTF-8");
			bodyPost.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			httpPost.setEntity(bodyPost);
			
			// Blocks the calling thread until the reply arrives, so Android requires this to run
			// off the main thread.
			httpResponse = (HttpResponse) client.execute(httpPost);
		    Log.i(LOG_TAG, "STATUS CODE: " + httpResponse.getStatusLine().getStatusCode());
	      
		}catch(Exception ex){
			Log.e("Exception",ex.getMessage());
		}finally{}
		return httpResponse;
	}
	
	/**
	 * Returns the displayUrlMobile value of the JSON reply. It stays null when the request fails,
	 * the reply has no body, the body is not a JSON object or the key is missing, since each case
	 * throws into the catch block or skips the assignment. The status code is not checked before
	 * parsing.
	 */
	public static String redeemVoucher(Context cxt ,String mUrl,  final String  redeemCode)
	{
		
		String url = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String username = prefs.getString("username", null);
		String password = prefs.getString("password", null);
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		
		HttpResponse  httpResponse = null;
		HttpPost      httpPost = new HttpPost(mUrl);
	
		String authString = username + ":" + password;
		String authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP);
		
		try{
		
			httpPost.addHeader("Accept","application/json");
			httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
			httpPost.addHeader("Authorization",authStringEnc);		
		
			StringEntity bodyPost = new StringEntity("{\"action\" : \"redeem\" , \"vouchercode\" : "+JSONObject.quote(redeemCode)+" }","UTF-8");
			bodyPost.setContentType("application/json;charset=UTF-8");
			bodyPost.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

			httpPost.setEntity(bodyPost);
			
			httpResponse = (HttpResponse) client.execute(httpPost);
			
			HttpEntity orderEntity = httpResponse.getEntity();
            
            if(orderEntity != null) {
                InputStream inputStreamResponse = orderEntity.getContent();
                String contentString = convertStreamToString(inputStreamResponse);
                JSONObject jsonObject = new JSONObject(contentString);
                inputStreamResponse.close();
                url= jsonObject.getString("displayUrlMobile");     
            }

		    Log.i(LOG_TAG, "STATUS CODE: " + httpResponse.getStatusLine().getStatusCode());
	      
		}catch(Exception ex){
			Log.e("Exception",ex.getMessage());
		}finally{}
		return url;
	}
	
	/**
	 * Posts headers without a body, records the status line in purchaseResponse, then shows a
	 * dialog whose message is dataSignature. If execute throws, purchaseResponse keeps its
	 * previous value and no dialog is shown.
	 */
	public static HttpResponse postPurchaseConfirmation(Context cxt, String mUrl, String purchaseData, String dataSignature) {

        prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        String username = prefs.getString("username", null);
        String password = prefs.getString("password", null);

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);

        HttpResponse httpResponse = null;
        HttpPost httpPost = new HttpPost(mUrl);
        String authString = username + ":" + password;

        String authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

        try {
            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
            httpPost.addHeader("Authorization", authStringEnc);
            httpResponse = (HttpResponse) client.execute(httpPost);
            Log.i(LOG_TAG, "STATUS CODE: " + httpResponse.getStatusLine().getStatusCode());

            purchaseResponse = httpResponse.getStatusLine().toString();

            context = cxt.getApplicationContext();
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setTitle("Alert Dialog");
            alertDialog.setMessage(dataSignature);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        } finally {
        }
        return httpResponse;
    }
	
	/**
	 * Reads lines with the platform default charset and appends "\n" after each, so "a\r\nb"
	 * becomes "a\nb\n". An IOException during reading is printed and the text read so far is
	 * returned; the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Instance method over a static field, so every instance returns the same value.
	 */
	public String getPurchaseResponse(){
		return purchaseResponse;
	}
}
