/*
 * Downloads a tour guide's offline content from a REST service and removes it again. The guide's
 * collection JSON is fetched with up to three attempts, and its elementIds give the tour IDs. For
 * each tour the code requests route, rich content, geometry and POI endpoints, passes image URLs
 * to ImageLoader, and streams each missing offline map ZIP into the osmdroid save directory. The
 * delete paths rebuild the same request URLs, turn them into local file names, and delete those
 * files and the tour's ZIPs. The methods share the static fields imageList and guideWriteError,
 * and they report progress per tour through ACTION_BROADCAST intents.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so all callers share the static fields below.
 */
public class DownloadGuideHelper{

	 /**
	  * Assigned only by downloadGuideContents; the other methods use their own Context parameter,
	  * which hides this field.
	  */
	 private static Context cxt;
	 /**
	  * Replaced by a fresh list at the start of getRestful, getRestfulWithMaps, deleteTour,
	  * deleteGuide and calculateDownloadSize. For every POI image key it receives two mediastorage
	  * URLs, one at 320x460 and one at 480x800.
	  */
	 private static ArrayList <String> imageList;
	 private static ArrayList <Double> startPointsX;
	 private static ArrayList <Double> startPointsY;

	 /**
	  * Each progress broadcast carries the extras progress (1-based tour index), total (number of
	  * tours) and function ("Lade" while downloading, "Lösche" while deleting).
	  */
	 private static String ACTION_BROADCAST = "de.dalrodex.rother_touren.intent.action.BROADCAST";
	 /**
	  * Per-ZIP weight used by calculateDownloadSize; for example, 3 missing distinct ZIPs give
	  * 16*3 + 10 = 58.
	  */
	 private static int AVG_ZIPSize = 16;
	 private static int GUIDE_OVERHEAD_SIZE = 10;
	 /**
	  * Cleared when getRestful starts and set true when a ZIP write in its per-tour loop throws
	  * IOException; getRestfulWithMaps never changes it.
	  */
	 static boolean guideWriteError = false;

	 public int tourCounter;


	/**
	 * Keeps the context in the static field and runs the whole guide download on the calling
	 * thread. The return value is always false, so the outcome of the ZIP writes has to be read
	 * through checkGuideDownloadError.
	 */
	public static final boolean downloadGuideContents(Context context,  String guideID  ){
			cxt = context;
			getAllTours(cxt, guideID);
			return false;
	 }

	/**
	 * A null guideID is ignored; otherwise the collection URL is built and deleteGuide removes the
	 * local data of every tour listed in it.
	 */
	public static final void removeGuide(Context cxt, String guideID){
		if(guideID != null){
			deleteGuide("http://www.tourguide.example/service/v005/collections/" + guideID + "/" ,guideID, cxt);
		}
	}

	 /**
	  * A null guideID is ignored; otherwise the collection URL goes to getRestful.
	  */
	 private static final void getAllTours(Context cxt, String guideID){
			if(guideID != null){
			getRestful("http://www.tourguide.example/service/v005/collections/" + guideID + "/" ,guideID,cxt);
			}
	 }

	 /**
	  * Both IDs must be non-null, or nothing happens; a single tour is then fetched through
	  * getRestfulWithMaps.
	  */
	 static final void getAllToursWithMap(Context cxt, String guideID, String tourID){
		if(guideID != null && tourID != null){
		getRestfulWithMaps("http://www.tourguide.example/service/v005/collections/" + guideID + "/" ,guideID,tourID,cxt);
		}
 }

	 /**
	  * Method to get an entire Guide via ReSTful API
	  * @param url The URL to Guide with ElementsIDs (ToursIDs)
	  */
	 static void getRestful(String url,String guideID, Context cxt){

		 // Reset before any work, so a failure from an earlier run does not show up in this run's
		 // checkGuideDownloadError result.
		 guideWriteError = false;

		int counter = 0;
		JSONObject json_data = null;
		imageList = new ArrayList <String>();

		ArrayList<Double> startPointsX = new ArrayList<Double>();
		ArrayList<Double> startPointsY = new  ArrayList<Double>();
	
		// Index 0 is used as the width and index 1 as the height of the screen-sized variant of
		// each guide image.
		int [] dimensions = GuideDescription_Activity.getScreenDimensions();

		// At most three attempts, stopping at the first non-null object. If all three return null,
		// the method returns without downloading anything or sending a broadcast.
		while (json_data == null  && counter < 3){
			 json_data = RestClientGet.getJSONObject(url, cxt);
			 counter ++;
		}

		if(json_data == null){
			return;
		}

		String[] tourIDs = null;
		JSONArray fullDescJSON = RestClientGet.getJSON("http://www.tourguide.example/service/v005/collections/" + guideID + "/richcontent?username=guidepublisher",cxt);
		JSONArray result = new JSONArray();

		// The loop starts at index 1, so the first rich content element of the guide is not
		// examined. Each image block is requested twice: once at a fixed 320x460 and once at the
		// device screen size.
		for(int i = 1; i< fullDescJSON.length();i++){
		    	 JSONObject json_datafullDesc;
				try {
					json_datafullDesc = fullDescJSON.getJSONObject(i);
					if(json_datafullDesc.getString("type").equals("image")){
				    	 ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_datafullDesc.getString("imagekey")  +"?width=320&height=460&crop=NO",cxt);
				         ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_datafullDesc.getString("imagekey") +"?width="+ dimensions[0] + "&height="+ dimensions[1] +"&crop=NO",cxt);
				    }

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

		 try{

			 // Tours are handled in elementIds order, and that order also drives the progress
			 // count in the broadcasts.
			 JSONArray tourIDs_JSON = json_data.getJSONArray("elementIds");

			 JSONObject center = json_data.getJSONObject("center");

				String y = center.getString("y");
				String x = center.getString("x");
				// The center's y is passed as the latitude and x as the longitude, and both are
				// converted to tile indices at zoom 11.
				getTileNumber(Double.parseDouble(y),Double.parseDouble(x),11);
			 tourIDs = new String[tourIDs_JSON.length()];
			 for(int c = 0; c < tourIDs_JSON.length(); c++){
				 tourIDs[c] = tourIDs_JSON.getString(c);
			 }
		 }
		 catch (JSONException e){
			 e.printStackTrace();
		 }

		 /*
		  * Prepare the tile directory and check the offline maps of every tour
		  */
		 if(tourIDs == null){
			 return;
		 }
		 // This first pass opens a connection to each map URL and makes sure the tile directory
		 // exists, but it writes no file; the ZIPs are written later in the per-tour loop.
		 for(int i = 0; i <  tourIDs.length; i++ ){
			 try {
					String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/offlinemaps/?map=kmt";
					// String.valueOf turns a null response into the text "null", which then fails
					// as a URL and is logged by the catch below.
					String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

					// Strip the JSON syntax to get a comma separated list of map URLs
					tileFile = tileFile.replace("{", "");
					tileFile = tileFile.replace("}", "");
					tileFile = tileFile.replace("[", "");
					tileFile = tileFile.replace("]", "");
					tileFile = tileFile.replace("\\", "");
					tileFile = tileFile.replace("\"", "");

					String [] mapAllRessourceURLs = tileFile.split(",");

					for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
						URL urlMap = new URL(mapAllRessourceURLs[c]);
						URLConnection connection = urlMap.openConnection(); connection.connect();
						if(!TilepackDownloader.checkDirExists(cxt)){
							TilepackDownloader.createTileDir(cxt);
						}
						String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
						if(!TilepackDownloader.checkZipExists(cxt, outString)){
							/*
							* Read length should show some information
							* Not yet implemented!
							*/
							int fileLength = connection.getContentLength();
						}

					}
		      } catch (Exception e) {
					// A failure is logged with the tour index and the loop continues with the next
					// tour.
					Log.e("getDownload "+i, String.valueOf(e.getMessage()));
			  }
	 	}

		 ArrayList <String> completeURLs = new ArrayList <String>();

		 // Main per-tour pass in this order: start point, route rich content, tour images,
		 // geometry, POIs and their images, then map ZIPs, followed by one progress broadcast.
		 for( int i = 0; i < tourIDs.length; i++){
			 String url2 = null;
			 try{
				 String url1 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/";
				 JSONObject resultObject = RestClientGet.getJSONObject(url1,cxt);

			if(resultObject.has("startpoint")){
				// startpoint is stored as a string that holds JSON, so it is parsed again into an
				// object before x and y are read.
				JSONObject startpoint = new JSONObject(resultObject.getString("startpoint"));

				if(startpoint.has("x")){
					startPointsX.add(startpoint.getDouble("x"));
					startPointsY.add(startpoint.getDouble("y"));
				}

			}




			 url2 =  "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent/";

			 // These request URLs are the same ones deleteGuide passes to deleteFile, so any
			 // change to their form has to be made in both places.
			 JSONArray result1 = RestClientGet.getJSON(url2, cxt);

			 url2 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent?status=PUBLIC";

			 JSONArray result2 = RestClientGet.getJSON(url2, cxt);

			 url2 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true";

			 // The outer result variable is overwritten again by the geometry and POI requests, so
			 // only the POI list reaches the loop below.
			 result = RestClientGet.getJSON(url2, cxt);

			 if(result != null){
			 try{
			 // Each image block of the tour is loaded at two fixed sizes; an exception skips the
			 // rest of this tour's images without any log.
			 for(int c = 0; c < result.length(); c++){

				 JSONObject possibleImage;

				possibleImage = result.getJSONObject(c);
				 	 if(possibleImage.has("imagekey")){
				    	 ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ possibleImage.getString("imagekey")  +"?width=320&height=460&crop=NO", cxt);
				         ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ possibleImage.getString("imagekey")  +"?width=480&height=800&crop=NO", cxt);
				    }
			 	}
			 }
			 catch(Exception e){

			 }

			 }

			 // The same collection-wide route list is requested once for every tour.
			 String url3 = "http://www.tourguide.example/service/v005/routes/?routeCollectionId="+ guideID +"&srid=4326";
			 JSONArray result3 = RestClientGet.getJSON(url3, cxt);

			 url2 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/geometry/?srid=4326";

			 result = RestClientGet.getJSON(url2, cxt);

/*
 *Accessing every marked Point inside a given tour
 */
			 url2 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/pois/?srid=4326";

			 result = RestClientGet.getJSON(url2, cxt);

			 }
			 catch(Exception e){
				 // Any failure above sets result to null, which skips the POI step for this tour.
				 result = null;
			 };

/*
 *Fetching (Pic/Text) from individual POI
 */
			 if(result != null){
			 // For each POI, its rich content is fetched, and every block with an imagekey adds
			 // two URLs to imageList and triggers two ImageLoader calls.
			 for(int c = 0; c < result.length(); c++){

				 json_data = null;
					try {
						json_data = result.getJSONObject(c);

					} catch (JSONException e) {
						e.printStackTrace();
					}


					try {
						 url2 = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/pois/" + json_data.getString("id") + "/richcontent";
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONArray contentPOI = null;

					try{
						contentPOI = RestClientGet.getJSON(url2, cxt);
					}
					catch(Exception e){
					}

					if(contentPOI != null){

					for(int poiCount =0; poiCount < contentPOI.length(); poiCount++){

					 JSONObject json_POI = null;
						try {
							json_POI = contentPOI.getJSONObject(poiCount);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(json_POI.has("imagekey") ){
						try {
							String imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=320&height=460&crop=NO";
							imageList.add(imageURL);

							imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=480&height=800&crop=NO";
							imageList.add(imageURL);


						} catch (JSONException e2) {
							e2.printStackTrace();
						}

						 try {
							       ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=320&height=460&crop=NO",cxt);
							       ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=480&height=800&crop=NO",cxt);
								} catch (JSONException e) {
									e.printStackTrace();
								}
					}
					}
					}
			}
			}

			try {
		    /**
		     * Request access to ReSTful API to get Mapfiles
		     */
		    String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/offlinemaps/?map=kmt";
			String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

			tileFile = tileFile.replace("{", "");
			tileFile = tileFile.replace("}", "");
			tileFile = tileFile.replace("[", "");
			tileFile = tileFile.replace("]", "");
			tileFile = tileFile.replace("\\", "");
			tileFile = tileFile.replace("\"", "");

			String [] mapAllRessourceURLs = tileFile.split(",");

			for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
			URL urlMap = new URL(mapAllRessourceURLs[c]);
			URLConnection connection = urlMap.openConnection(); connection.connect();
			// The tile directory is created on demand, before the first ZIP that needs it.
			if(!TilepackDownloader.checkDirExists(cxt)){
				TilepackDownloader.createTileDir(cxt);
			}
			String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
			// ZIPs already on disk are not fetched again, so a repeated run downloads only the
			// missing ones.
			if(!TilepackDownloader.checkZipExists(cxt, outString)){
				File zipFile = null;
				BufferedInputStream input = null;
				OutputStream output = null;
				try {
				// tileZipFile throws IOException for a name whose canonical path leaves the
				// osmdroid directory; the catch below then marks the guide as failed.
				zipFile = tileZipFile(cxt, outString);
				// The download uses a 32 KB buffered stream and a 32 KB copy buffer.
				input = new BufferedInputStream(urlMap.openStream(),32768);
				Log.i("FileNameZip", FileIO.getSaveOsmdroidDir(cxt) + "/" + outString);
				output = new FileOutputStream(zipFile);
				byte data[] = new byte[32768];
				int count;
				// read returns -1 at the end of the stream. Only count bytes are written each
				// time, because the last read usually fills the buffer only partly.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (IOException e) {
				// A failed write sets the error flag and deletes the partial ZIP, so
				// checkZipExists will not treat it as complete on the next run.
				guideWriteError = true;
				closeQuietly(output);
				if(zipFile != null){
					zipFile.delete();
				}
			} finally {
				// closeQuietly ignores nulls and errors on close, so closing the streams again
				// here after a normal close is harmless.
				closeQuietly(output);
				closeQuietly(input);
			}
			}
			}
		}  catch (Exception e) {
			// Any other error, such as a malformed map URL, ends the map step for this tour only.
			Log.e("XXX",e.getMessage());
		}


		/*
		 * Inform the user about the progress
		 */
		Intent i3 = new Intent(ACTION_BROADCAST);
	    // progress is 1-based; after the first of 5 tours the extras are progress=1 and total=5.
	    i3.putExtra("progress", i+1);
	    i3.putExtra("total", tourIDs.length);
	    i3.putExtra("function", "Lade");
	    cxt.sendBroadcast(i3);
	    Log.d("Downloader","Tour " + i +" loaded");

		}

		if(startPointsX != null){

			for( int i = 0; i<startPointsX.size(); i++){
			}

		}

	 }

	 /**
	  * Closes the resource, skipping null and ignoring IOException, so a failing close in a catch
	  * or finally block cannot hide the result of the original operation.
	  */
	 private static void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	 }

	 /**
	  * Reflects only ZIP write failures from the most recent getRestful run; network and JSON
	  * failures leave it false.
	  */
	 public static boolean checkGuideDownloadError(){
		return guideWriteError;
	 }

	 /**
	  * Builds the ZIP path under the osmdroid save directory and compares canonical paths. A name
	  * such as ../x.zip resolves outside base and is rejected with IOException. The trailing
	  * separator on base stops a sibling directory such as tiles2 from passing a prefix check
	  * meant for tiles.
	  */
	 private static File tileZipFile(Context cxt, String zipName) throws IOException {
		String dir = FileIO.getSaveOsmdroidDir(cxt) + "/";
		String base = new File(dir).getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		File file = new File(dir + zipName);
		if(!file.getCanonicalPath().startsWith(base)){
			throw new IOException("Invalid tile file name: " + zipName);
		}
		return file;
	 }

	 /**
	  * Single-tour form of the getRestful loop. It requests the same route URLs, POI images and
	  * map ZIPs, but it sends no broadcast and never sets guideWriteError.
	  */
	 private static void getRestfulWithMaps(String url,String guideID,String tourID, Context cxt){

			imageList = new ArrayList <String>();
			ArrayList <String> completeURLs = new ArrayList <String>();

			JSONArray result;

				 String url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/";
				 // As in getRestful, these route responses are not read here; the URLs match the
				 // ones deleteGuide deletes.
				 JSONObject result1 = RestClientGet.getJSONObject(url1, cxt);

				 url1 =  "http://www.tourguide.example/service/v005/routes/" + tourID + "/richcontent/";

				 JSONArray result2 = RestClientGet.getJSON(url1, cxt);

				 url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/richcontent?status=PUBLIC";

				 JSONArray result3 = RestClientGet.getJSON(url1, cxt);

				 url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true";

				 JSONArray result4 = RestClientGet.getJSON(url1, cxt);

				 url1 = "http://www.tourguide.example/service/v005/routes/?routeCollectionId="+ guideID +"&srid=4326";
				 JSONArray result6 = RestClientGet.getJSON(url1, cxt);

				 url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/geometry/?srid=4326";

				 JSONArray result7 = RestClientGet.getJSON(url1, cxt);

/*
 *Accessing every marked Point inside a given tour
 */
				 url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/pois/?srid=4326";

				 result = RestClientGet.getJSON(url1, cxt);
				 // A missing POI list is treated as an empty array, so the loop below does
				 // nothing.
				 if(result == null){
					 result = new JSONArray();
				 }

/*
 *Fetching (Pic/Text) from individual POI
 */

			 for(int c = 0; c < result.length(); c++){

				 JSONObject json_data = null;
					try {
						json_data = result.getJSONObject(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						 url1 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/pois/" + json_data.getString("id") + "/richcontent";
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONArray contentPOI = RestClientGet.getJSON(url1, cxt);

					if(contentPOI != null){

					for(int poiCount =0; poiCount < contentPOI.length(); poiCount++){

					 JSONObject json_POI = null;
						try {
							json_POI = contentPOI.getJSONObject(poiCount);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(json_POI.has("imagekey") ){
						try {
							String imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=320&height=460&crop=NO";
							imageList.add(imageURL);

							imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=480&height=800&crop=NO";
							imageList.add(imageURL);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						       try {
							       ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=320&height=460&crop=NO",cxt);
							       ImageLoader.loadImage("http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=480&height=800&crop=NO",cxt);

								} catch (JSONException e) {
									e.printStackTrace();
								}
					}
					}
					}

			 }

/*
 *Fetching offlineMaps from individual Tours
 */
			try {
			    /**
			     * Request access to ReSTful API to get Mapfiles
			     */
			    String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourID + "/offlinemaps/?map=kmt";

				String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

				tileFile = tileFile.replace("{", "");
				tileFile = tileFile.replace("}", "");
				tileFile = tileFile.replace("[", "");
				tileFile = tileFile.replace("]", "");
				tileFile = tileFile.replace("\\", "");
				tileFile = tileFile.replace("\"", "");

				String [] mapAllRessourceURLs = tileFile.split(",");

				for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
				URL urlMap = new URL(mapAllRessourceURLs[c]);
				URLConnection connection = urlMap.openConnection(); connection.connect();
				/*
				* Read length should show some information
				* Not yet implemented!
				*/
				int fileLength = connection.getContentLength();
				if(!TilepackDownloader.checkDirExists(cxt)){
					TilepackDownloader.createTileDir(cxt);
				}
				String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
				if(!TilepackDownloader.checkZipExists(cxt, outString)){
					// Unlike in getRestful, tileZipFile is called outside the inner try, so a
					// rejected name goes straight to the outer catch and ends the map step.
					File zipFile = tileZipFile(cxt, outString);
					InputStream input = null;
					OutputStream output = null;
					try {
					input = new BufferedInputStream(urlMap.openStream());
					Log.i("FileNameZip", FileIO.getSaveOsmdroidDir(cxt) + "/" + outString);
					output = new FileOutputStream(zipFile);

					// 4 KB copy buffer; only count bytes are written from each read.
					byte data[] = new byte[4096];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					} catch (IOException e) {
						// The partial file is removed and the exception is rethrown, which skips
						// the remaining map URLs of this tour.
						closeQuietly(output);
						zipFile.delete();
						throw e;
					} finally {
						closeQuietly(output);
						closeQuietly(input);
					}
					}
				}
			 }
			 catch(Exception e){
				 Log.e("XXX",e.toString());
			 }

	 }

	 /**
	  * Removes one tour's local data: each POI's rich content file and its images at both sizes,
	  * then the tour's map ZIPs. It still needs network access, because the POI ids and map URLs
	  * come from fresh requests.
	  */
	 final static void deleteTour(String guideID,String tourID, Context cxt){
		 //Vorgang der elemental Löschung
			imageList = new ArrayList <String>();
			ArrayList <String> completeURLs = new ArrayList <String>();

			 JSONArray result = null;

			 String url2 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/pois/?srid=4326";

			 result = RestClientGet.getJSON(url2, cxt);
			 if(result == null){
				 result = new JSONArray();
			 }

/*
 *Deleting (Pic/Text) of individual POI
 */

			 for(int c = 0; c < result.length(); c++){

				 JSONObject json_data = null;
					try {
						json_data = result.getJSONObject(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						 url2 = "http://www.tourguide.example/service/v005/routes/" + tourID + "/pois/" + json_data.getString("id") + "/richcontent";
						 // The POI's rich content file is deleted first, and then the same URL is
						 // requested to list the image blocks whose cached images are deleted.
						 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourID + "/pois/" + json_data.getString("id") + "/richcontent");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONArray contentPOI = RestClientGet.getJSON(url2, cxt);

					if(contentPOI != null){

					for(int poiCount =0; poiCount < contentPOI.length(); poiCount++){

					 JSONObject json_POI = null;
						try {
							json_POI = contentPOI.getJSONObject(poiCount);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(json_POI.has("imagekey") ){
						try {
							String imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=320&height=460&crop=NO";
							imageList.add(imageURL);

							imageURL = "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey") + "?width=480&height=800&crop=NO";
							imageList.add(imageURL);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						       try {
								     deleteFile(cxt, "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=320&height=460&crop=NO");
							         deleteFile(cxt, "http://www.tourguide.example/service/v005/mediastorage/"+ json_POI.getString("imagekey")  +"?width=480&height=800&crop=NO");
								} catch (JSONException e) {
									e.printStackTrace();
								}
					}
					}
					}

			 }

/*
 *Deleting offlineMaps of individual Tours
 */
			try {
			    /**
			     * Request access to ReSTful API to get Mapfiles
			     */
			    String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourID + "/offlinemaps/?map=kmt";

				String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

				tileFile = tileFile.replace("{", "");
				tileFile = tileFile.replace("}", "");
				tileFile = tileFile.replace("[", "");
				tileFile = tileFile.replace("]", "");
				tileFile = tileFile.replace("\\", "");
				tileFile = tileFile.replace("\"", "");

				String [] mapAllRessourceURLs = tileFile.split(",");

				for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
				URL urlMap = new URL(mapAllRessourceURLs[c]);
				URLConnection connection = urlMap.openConnection(); connection.connect();
				String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
				// Only ZIPs found on disk are deleted, at the path given by getReadOsmdroidDir.
				if(TilepackDownloader.checkZipExists(cxt, outString)){
					File file = new File(FileIO.getReadOsmdroidDir(outString,cxt));
					file.delete();
				}
				}
			 }
			 catch(Exception e){
			 }

	 }

	  /**
	   * Turns a service URL into a local file name: it takes the part after the service base and
	   * replaces every /, ?, = and & with an underscore. For example, routes/42/pois/?srid=4326
	   * becomes routes_42_pois__srid_4326. Returns false if the URL lacks that base, the file does
	   * not exist, or the delete fails.
	   */
	  private static boolean deleteFile(Context ctx, String url){
		  String[] fileNameArray = url.split("http://www.tourguide.example/service/v005/");
		  if(fileNameArray.length > 1){
			  String fileName = fileNameArray[1].replaceAll("/|\\?|=|\\&","_");
			  if(FileIO.fileExists(fileName, ctx)){
				  String path = FileIO.getFilePathToRead(fileName, ctx);
				  // Falls back to the osmdroid read directory when no read path is returned.
				  File file = new File(path != null ? path : FileIO.getReadOsmdroidDir(fileName, ctx));
				  return file.delete();
			  }
		  }
		  return false;
	  }

	 /**
	  * Fetches the collection with the same three attempts as getRestful. For each tour it deletes
	  * the local files for the URLs getRestful requests, then the tour's map ZIPs, and broadcasts
	  * progress with the function Lösche.
	  */
	 private static void deleteGuide(String url,String guideID,Context cxt){
			int counter = 0;
			JSONObject json_data = null;
			imageList = new ArrayList <String>();

			while (json_data == null  && counter < 3){
				 json_data = RestClientGet.getJSONObject(url, cxt);
				 counter ++;
			}

			if(json_data == null){
				return;
			}

			String[] tourIDs = null;

			 try{

				 JSONArray tourIDs_JSON = json_data.getJSONArray("elementIds");

				 tourIDs = new String[tourIDs_JSON.length()];
				 for(int c = 0; c < tourIDs_JSON.length(); c++){
					 tourIDs[c] = tourIDs_JSON.getString(c);
				 }

			 }
			 catch (JSONException e){
				 e.printStackTrace();
			 }

			 ArrayList <String> completeURLs = new ArrayList <String>();

			 if(tourIDs == null){
				 return;
			 }
			 for( int i = 0; i < tourIDs.length; i++){

				 /*
				  * Main Process of deleting the whole guide
				  */
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/");
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent/");
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent?status=PUBLIC");
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true");
				 // The collection-wide route list is deleted on every pass; after the first pass
				 // the file is gone and deleteFile returns false.
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/?routeCollectionId="+ guideID +"&srid=4326");
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/geometry/?srid=4326");
				 deleteFile(cxt, "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/pois/?srid=4326");


/*
 *Deleting offlineMaps of individual Tours
 */
				try {
			    /**
			     * Request access to ReSTful API to get Mapfiles
			     */
			    String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/offlinemaps/?map=kmt";

				String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

				tileFile = tileFile.replace("{", "");
				tileFile = tileFile.replace("}", "");
				tileFile = tileFile.replace("[", "");
				tileFile = tileFile.replace("]", "");
				tileFile = tileFile.replace("\\", "");
				tileFile = tileFile.replace("\"", "");

				String [] mapAllRessourceURLs = tileFile.split(",");

				for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
				URL urlMap = new URL(tileFile);
				String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
				if(TilepackDownloader.checkZipExists(cxt, outString)){
					new File(FileIO.getReadOsmdroidDir(outString,cxt)).delete();
				}
				}
			 }
			 catch(Exception e){

			 }

			Intent i3 = new Intent(ACTION_BROADCAST);
		    i3.putExtra("progress", i+1);
		    i3.putExtra("total", tourIDs.length);
		    i3.putExtra("function", "Lösche");
		    cxt.sendBroadcast(i3);
		    Log.d("Downloader","Tour " + i +" loaded");

		 }


	 }

	 /**
	  * Estimates the download size without fetching any ZIP. It counts the distinct ZIP names
	  * across all tours' map lists that are not yet on disk and applies the per-ZIP weight plus
	  * the overhead. Example: tours listing a.zip,b.zip and b.zip,c.zip, with b already stored,
	  * count a and c, giving 2*16 + 10 = 42.
	  */
	 public static int calculateDownloadSize(String url,String guideID,Context cxt){
			int counter = 0;
			JSONObject json_data = null;
			imageList = new ArrayList <String>();

			while (json_data == null  && counter < 3){
				 json_data = RestClientGet.getJSONObject(url, cxt);
				 counter ++;
			}

			String[] tourIDs = null;

			 try{

				 JSONArray tourIDs_JSON = json_data.getJSONArray("elementIds");

				 tourIDs = new String[tourIDs_JSON.length()];
				 for(int c = 0; c < tourIDs_JSON.length(); c++){
					 tourIDs[c] = tourIDs_JSON.getString(c);
				 }

			 }
			 catch (JSONException e){
				 e.printStackTrace();
			 }

			 int downloadSize = 0;
			 ArrayList <String> fileHash = new ArrayList <String>();

			 for(int i = 0; i <  tourIDs.length; i++ ){

					try{
			    /**
			     * Request access to ReSTful API to get Mapfiles
			     */
			    String mapRessourceUrl = "http://www.tourguide.example/service/v005/routes/" + tourIDs[i] + "/offlinemaps/?map=kmt";
				String tileFile = String.valueOf(RestClientGet.getJSON(mapRessourceUrl, cxt));

				tileFile = tileFile.replace("{", "");
				tileFile = tileFile.replace("}", "");
				tileFile = tileFile.replace("[", "");
				tileFile = tileFile.replace("]", "");
				tileFile = tileFile.replace("\\", "");
				tileFile = tileFile.replace("\"", "");

				String [] mapAllRessourceURLs = tileFile.split(",");

				for(int c = 0; c < mapAllRessourceURLs.length; c++ ){
					String outString = TilepackDownloader.generateZipName(mapAllRessourceURLs[c]);
					if(!TilepackDownloader.checkZipExists(cxt, outString)){
						//just a file hash for downloads because of several redundancy
						if(!fileHash.contains(outString) ){
							downloadSize ++;
						}
			 		}
					fileHash.add(outString);
				}
				}
			 	catch(Exception e){

				}

	 	 }
		 return (AVG_ZIPSize * downloadSize + GUIDE_OVERHEAD_SIZE);
	 }



	 /**
	     * Calculate a DalroDex-styled tiles number from Lng/Lat and zoom-level
	     *
	     * @param lat    the latitude of the coordinate
	     * @param lon    the longitude of the coordinate
	     * @param zoom the zoom level on which the tile will be shown
	     * @return Array of [0] x-tile and [1] y-tile number
	     */
		public static String[] getTileNumber(double lat, double lon, int zoom){

			// Slippy-map tile formula: x scales the longitude linearly over 2^zoom tiles. At zoom
			// 11 and lon 11.0, (191/360)*2048 = 1086.6, which floors to 1086.
			int xtile = (int) Math.floor( (lon + 180) / 360 * (1<<zoom) );
			// y follows the Mercator projection through ln(tan φ + sec φ)/π. At lat 0 the
			// logarithm is 0, which gives (1 - 0)/2 * 2048 = 1024.
			int ytile = (int) Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) );

			// Returned as strings, with the x index first.
			String [] result = { String.valueOf(xtile), String.valueOf(ytile)};

			return  result;
		}



}
