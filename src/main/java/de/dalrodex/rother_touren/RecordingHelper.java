/*
 * Keeps the live tour recording in static state shared with GPSService and the map, and stores
 * tours with Java object serialization under the path FileIO supplies. A recording runs through
 * startRecording, then repeated addRecordPoint calls, then saveTourRecording or stopRecording.
 * Each addRecordPoint call inserts a twelve-field point entry into recordedTour at
 * recordingPosition and extends the myPath overlay. Finished tours go to "<listName>.tour" files
 * with an entry in savedtours.dat, while temp.tour mirrors the recording in progress so
 * loadTempTourRecording can rebuild it. importGPXTour turns GPX track and waypoint locations into
 * the same point format and saves them through saveImportedTourRecording. All loaders read through
 * a stream that resolves only the classes in TOUR_FILE_CLASSES.
 */
package de.dalrodex.rother_touren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

/*
 * Records tour positions and saves/loads recorded tours and the list of saved tours.
 */
public class RecordingHelper {

	/*
	 * The saved tours list holds one entry per tour: [name, null, "false"].
	 * A recorded tour holds one entry per point; the entries are stored as objects
	 * (Double, Float, Long, String) although the lists are declared with String.
	 */
	static ArrayList<ArrayList<String>> recordedToursList = new ArrayList<ArrayList<String>>();
	/**
	 * Points of the current or last loaded tour, each holding the values passed to addRecordPoint
	 * in this order (indices 0 to 11): sendLat, sendLng, altitude, photo file name, distance done,
	 * distance total, time done, time total, average, current and maximum tempo, then a
	 * millisecond timestamp.
	 */
	public static ArrayList<ArrayList<String>> recordedTour = new ArrayList<ArrayList<String>>();
	/**
	 * Wall-clock milliseconds appended by addRecordPoint for every point with nonzero coordinates,
	 * even when the insert into recordedTour fails; nothing here clears it.
	 */
	public static ArrayList<Long> timestamps = new ArrayList<Long>();
	public static boolean isRecording = false;
	public static boolean isPaused = false;	
	/**
	 * Index where addRecordPoint inserts the next point; it grows by one after each successful
	 * insert, and importGPXTour moves it to place waypoints.
	 */
	public static int recordingPosition;	
	/**
	 * Set only by loadTempTourRecording, to the last restored point, including one left off the
	 * path for a zero coordinate.
	 */
	public static GeoPoint lastSavedPoint = null;
	/**
	 * startRecording and loadTempTourRecording each build a new overlay; addRecordPoint leaves the
	 * path alone while it is null.
	 */
	public static PathOverlay myPath;
	
	/**
	 * Window of recent latitudes fed to evenLocation, never longer than two entries; recordedLng
	 * mirrors it.
	 */
	public static  ArrayList<Double> recordedLat = new ArrayList<Double>(); 
	public static  ArrayList<Double> recordedLng = new ArrayList<Double>(); 
	public static double currentLat = 0; 
	public static double currentLng = 0; 
	public static long recordingStartTimestamp = 0;

	// classes that may appear in tour files and in the saved tours list
	private static final List<String> TOUR_FILE_CLASSES = Arrays.asList(
			"java.util.ArrayList",
			"java.lang.String",
			"java.lang.Number",
			"java.lang.Double",
			"java.lang.Float",
			"java.lang.Long",
			"java.lang.Integer",
			"java.lang.Boolean");
	
	/**
	 * Empties recordedTour, clears GPSService's stored tour and previous send position, and builds
	 * a fresh path overlay with stroke width 7.5. It also resets recordingPosition, stamps the
	 * start time and persists isRecording before the dashboard timer starts. temp.tour keeps its
	 * old content until a point is added with saveRecord set.
	 */
	public static void startRecording(Context cxt) {
		// (re)set basic variables
		recordedTour = new ArrayList<ArrayList<String>>();
		GPSService.storedTour = null;
		GPSService.sendLatOld = 0;
		GPSService.sendLngOld = 0;
		GPSService.isStartingAlt = true;
		GPSService.isHighestRecordedAlt = 0;

		myPath = null;
		myPath = new PathOverlay(0xff3c8f9c, cxt);
		Paint pPaint = myPath.getPaint();
		pPaint.setStrokeWidth(7.5f);
		myPath.setPaint(pPaint);		
		isRecording = true;
		recordingPosition = 0;
		setStartTimestamp();
		// Repeats the field assignment above and also commits the flag to the default shared
		// preferences, so it outlives the process.
		setIsRecording(true,cxt);
		GPSService.dashboardTimer();
	}

	/**
	 * Discards recordedTour without saving a tour file, so any saving must happen before this
	 * call.
	 */
	public static void stopRecording(Context cxt){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		SharedPreferences.Editor spe = prefs.edit();
		spe.putBoolean("isRecording", false);			
		spe.commit();
		
		// clear the temporary tour
		recordedTour = new ArrayList<ArrayList<String>>();
		// Overwrites temp.tour with the now empty list, so a later loadTempTourRecording restores
		// no points.
		saveTempTourRecording(cxt);
		isRecording = false;
		recordingPosition = 0;
		GPSService.sendLatOld = 0;
		GPSService.sendLngOld = 0;

		GPSService.storedTour = null;
		GPSService.distanceDone = 0;
		GPSService.distanceRemaining = 0;
		GPSService.distanceTotal = 0;
		GPSService.timeDone = 0;
		GPSService.timeTotal = 0;
		GPSService.timeRemaining = 0;
		GPSService.tempoAverage = 0;
		GPSService.tempoCurrent = 0;
		GPSService.tempoMax = 0;

		// Replaces the stored-tour display data with empty containers and a blank path; after the
		// earlier null assignment storedTour ends empty but non-null.
		GPSService.storedOverlayItemArray = new ArrayList<>();
		GPSService.storedPath = new PathOverlay(0xff3c8f9c, cxt);
		GPSService.storedItemizedOverlay = null;
		GPSService.storedTour = new ArrayList<ArrayList<String>>();
		GPSService.storedPhotoFileNames = new ArrayList<String>();

	}
	
	/**
	 * Writes recordedTour to a file named from fileName, today's date, the duration and the
	 * distance, then appends that name to savedtours.dat and resets the tacho values. timeDone is
	 * taken as minutes and distance as kilometres, as the name formatting shows.
	 */
	public static boolean saveTourRecording(String fileName, double distance, float timeDone, Context ctx) {
		// A tour with fewer than two points is not written, and false is returned. A failed
		// write also returns false; every other path returns true.
		if (recordedTour.size() < 2) {
			return false;
		}
		else {
			try {
				String path = FileIO.getPrimaryPath(ctx);
				
				File sgDir = new File(path);
				if (!sgDir.exists()){
				    sgDir.mkdirs();
				    sgDir.createNewFile();
				}
				
			    // One decimal place with locale-dependent separators, e.g. 12.34 becomes "12.3".
			    DecimalFormat df1 = new DecimalFormat("###,###.#");
				Time now = new Time();
				now.setToNow();
				// Time.month counts from 0, hence the +1; day and month are not zero-padded.
				String date = String.valueOf(now.monthDay) + "." + String.valueOf(now.month+1) + "." + now.year;
									
				// convert time and date
				int tempHours = (int) timeDone / 60;
				// The cast applies to timeDone before the division and remainder, so 135.7 minutes
				// become 135, giving 2h 15min.
				int tempMinutes = (int) timeDone % 60;
				
				// if total time is in recordedTour use it
				if(recordedTour.get(recordedTour.size()-1).get(7) != null)
					{
						// When the last point's field 7 (time total) is present it replaces
						// timeDone; it is parsed via toString because the stored object is a
						// Float.
						Object tempObject = (Object) recordedTour.get(recordedTour.size()-1).get(7);
						float recordedTimeTotal = Float.parseFloat(tempObject.toString());		
						tempHours = (int) recordedTimeTotal / 60;
						tempMinutes = (int) recordedTimeTotal % 60;
					}
							
				// E.g. "Rundweg", 2h 15min and 12.34 km give "Rundweg_<d.m.yyyy> 2h 15min 12.3km";
				// line breaks become underscores, the same replacement loadTourRecording applies.
				String listName = (fileName + "_" + date + " " + String.valueOf(tempHours) + "h " + String.valueOf(tempMinutes) + "min " + df1.format(distance) + "km").replaceAll("\n","_");
				
				// A file with the same name is overwritten; the same name becomes the list entry
				// that loadTourRecording later maps back to this path.
				FileOutputStream fos = new FileOutputStream(path + "/" + listName + ".tour");
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(recordedTour);
					oos.close();
				} finally {
					fos.close();
				}
				
				// Reached only after the file was written; a failed write jumps to the catch, so
				// no list entry is added and false is returned.
				saveRecordedToursList(listName, ctx);
					
				resetTacho();
			}
			catch (Exception ex) {
				ex.getMessage();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Here timeDone is in milliseconds, distance in metres and the date comes from dateIn.
	 * Main_Activity.progressDialog must be set: the success path dismisses it without a null
	 * check, and a failure there returns false after the file and list entry were already written.
	 */
	public static boolean saveImportedTourRecording(String fileName, double distance, float timeDone, Date dateIn, Context ctx) {
		AlertDialog alertDialog;
		if (recordedTour.size() < 2) {
			return false;
		}
		else {
			try {
				String path = FileIO.getPrimaryPath(ctx);
				
				File sgDir = new File(path);
				if (!sgDir.exists()){
				    sgDir.mkdirs();
				    sgDir.createNewFile();
				}
				
			    DecimalFormat df1 = new DecimalFormat("###,###.#");
				Time now = new Time();
				now.setToNow();
				// Date's deprecated getters count months from 0 and years from 1900, hence the
				// offsets.
				String date = String.valueOf(dateIn.getDate()) + "." + String.valueOf(dateIn.getMonth()+1) + "." + String.valueOf(dateIn.getYear()+1900);
									
				// convert time and date
				float minutesTotal = timeDone/1000/60;
				// minutesTotal came from milliseconds, so 5,400,000 ms give 90 minutes, i.e. 1h
				// 30min.
				int tempHours = (int) minutesTotal / 60;
				int tempMinutes = (int) minutesTotal % 60;
				
				// distance/1000 turns metres into kilometres, so 12,345 m appear as "12.3km".
				String listName = (fileName + "_" + date + " " + String.valueOf(tempHours) + "h " + String.valueOf(tempMinutes) + "min " + df1.format(distance/1000) + "km").replaceAll("\n","_");
				
				FileOutputStream fos = new FileOutputStream(path + "/" + listName + ".tour");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(recordedTour);
				oos.close();
				fos.close();
				
				saveRecordedToursList(listName, ctx);
				
				// dismiss progress dialog & show info dialog
				Main_Activity.progressDialog.dismiss();				
                // Built on Main_Activity.cxt rather than ctx; setCancelable(false) leaves the OK
                // button, which cancels the dialog, as the only way to close it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main_Activity.cxt);
                // set title
                alertDialogBuilder.setTitle("Tour importiert");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Die Tour ist importiert. Du kannst Sie nun um Album unter 'Mein Rother' aufrufen.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alertdialog, int id) {
                                alertdialog.cancel();
                                }
                        });
                // create alert dialog
                alertDialog = alertDialogBuilder.create();                
                // show it
                alertDialog.show();
					
				resetTacho();
			}
			catch (Exception ex) {
				ex.getMessage();
				if (Main_Activity.progressDialog != null)
					Main_Activity.progressDialog.dismiss();
				return false;
			}
		}
		return true;
	}
	
	
	

	
	/**
	 * Zeroes GPSService's distance, time and tempo counters; unlike stopRecording it leaves
	 * distanceRemaining, timeRemaining and the stored tour as they are.
	 */
	static void resetTacho() {
		GPSService.distanceDone = 0;
		GPSService.distanceTotal = 0;
		GPSService.timeDone = 0;
		GPSService.timeTotal = 0;
		GPSService.tempoAverage = 0.0f;
		GPSService.tempoCurrent = 0.0f;
		GPSService.tempoMax = 0.0f;
		GPSService.tempHours = 0;
		GPSService.tempMinutes = 0;
	}
	
	/**
	 * Replaces temp.tour with recordedTour. Errors are swallowed and the method returns true
	 * whenever it returns, so the result says nothing about success.
	 */
	public static boolean saveTempTourRecording(Context ctx) {
		try {
			String path = FileIO.getPrimaryPath(ctx);
			
			File sgDir = new File(path);
			if (!sgDir.exists()){
			    sgDir.mkdirs();
			    sgDir.createNewFile();
			}
					
			FileOutputStream fos = new FileOutputStream(path + "/temp.tour");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(recordedTour);
			oos.close();
			fos.close();
					
		}
		catch (Exception ex) {
			ex.getMessage();
		}
		return true;
	}
		
	// add an entry to the saved tours list and write it to savedtours.dat
	public static void saveRecordedToursList(String fileName, Context ctx) {
		// Same newline replacement as the tour file name, so entries match the names the save
		// methods used.
		fileName = fileName.replaceAll("\n", "_");
		// loadRecordedToursList returns the static list object itself, so the append below also
		// changes the in-memory list; if reading fails, the list held from earlier is extended.
		ArrayList<ArrayList<String>> recordedToursList = loadRecordedToursList(ctx);
		
		// Needed when savedtours.dat holds a serialized null.
		if (recordedToursList == null) {
			recordedToursList = new ArrayList<ArrayList<String>>();
		}
		ArrayList<String> temp = new ArrayList<String>();

		// Names are not checked for duplicates, so saving the same name twice adds two entries.
		temp.add(fileName);
		temp.add(null);
		temp.add("false");
		
		recordedToursList.add(recordedToursList.size(), temp);
	
		try {
			String path = FileIO.getPrimaryPath(ctx);
			
			File sgDir = new File(path);
			if (!sgDir.exists()){
			    sgDir.mkdirs();
			    sgDir.createNewFile();
			}
					
			// The whole list is rewritten on each call, and write errors are not reported to the
			// caller.
			FileOutputStream fos = new FileOutputStream(path + "/savedtours.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(recordedToursList);
			oos.close();
			fos.close();
		}
		catch (Exception ex) {
			ex.getMessage();
		}
	}
	
	// write the given saved tours list to savedtours.dat
	public static void updateRecordedToursList(ArrayList<ArrayList<String>> recordedToursListUpdate, Context ctx) {
		// Replaces savedtours.dat with exactly the given list; nothing is merged with the stored
		// content.
		try {
			
			String path = FileIO.getPrimaryPath(ctx);
			File sgDir = new File(path);
			if (!sgDir.exists()){
			    sgDir.mkdirs();
			    sgDir.createNewFile();
			}
					
			FileOutputStream fos = new FileOutputStream(path + "/savedtours.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(recordedToursListUpdate);
			oos.close();
			fos.close();
		}
		catch (Exception ex) {
			ex.getMessage();
		}
	}
	
	// remove an entry from the saved tours list and write it to savedtours.dat
	public static void removeRecordedToursList(String fileName, Context ctx) {
		// Works on the shared static list as well, so the removal shows in memory even if the
		// write fails.
		ArrayList<ArrayList<String>> recordedToursList = loadRecordedToursList(ctx);
		
		if (recordedToursList == null) {
			recordedToursList = new ArrayList<ArrayList<String>>();
		}

		// 999 means "not found"; the loop keeps the last match, so with duplicate names only the
		// last entry is removed. fileName is compared as given, without the newline replacement.
		int position = 999;
		for (int i = 0; i < recordedToursList.size(); i++) {
			if (recordedToursList.get(i).get(0).equals(fileName)) {
				position = i;
			}
		}
		if (position < 999) {
			recordedToursList.remove(position);
		}
		
		try {
			String path = FileIO.getPrimaryPath(ctx);
			
			File sgDir = new File(path);
			if (!sgDir.exists()){
			    sgDir.mkdirs();
			    sgDir.createNewFile();
			}
					
			FileOutputStream fos = new FileOutputStream(path + "/savedtours.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(recordedToursList);
			oos.close();
			fos.close();
		}
		catch (Exception ex) {
			ex.getMessage();
		}
	}

	
	/**
	 * Boxed numbers also need java.lang.Number in the list, because serialization describes a
	 * class together with its serializable superclasses.
	 */
	private static ObjectInputStream openTourInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class aborts reading with InvalidClassException, which the loaders
				// catch as an IOException, keeping the previous list.
				if (!TOUR_FILE_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in tour data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * When the path is null or reading fails, the previously held static list (initially empty) is
	 * returned unchanged.
	 */
	public static ArrayList<ArrayList<String>> loadRecordedToursList(Context ctx) {
		String filePath = FileIO.getFilePathToRead("savedtours.dat", ctx);
		
		if(filePath != null) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(filePath);
					try {
						ObjectInputStream iis;
						iis = openTourInputStream(fis);
						recordedToursList = (ArrayList<ArrayList<String>>) iis.readObject();
		 				iis.close();
					} finally {
		 				fis.close();
					}
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (StreamCorruptedException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		}
		
		return recordedToursList;
	}	
		
	
	public static ArrayList<ArrayList<String>> loadTourRecording(String fileName, Context ctx) {
		// Same newline replacement as when saving, plus the ".tour" extension.
		String filePath = FileIO.getFilePathToRead(fileName.replaceAll("\n", "_") + ".tour", ctx);
		
		// load if the file exists
		if(filePath != null) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(filePath);
					ObjectInputStream iis;
					iis = openTourInputStream(fis);
					// Replaces recordedTour for the whole class, so later addRecordPoint calls and
					// saves work on the loaded tour.
					recordedTour = (ArrayList<ArrayList<String>>) iis.readObject();
					iis.close();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		}
				
		// After a missing or unreadable file the previous recordedTour comes back unchanged, so
		// the result does not show whether loading worked.
		return recordedTour;
	}
	
	/**
	 * Unlike startRecording it leaves recordingPosition as it is, so later inserts continue at
	 * that index.
	 */
	public static ArrayList<ArrayList<String>> loadTempTourRecording(Context cxt) {
		String filePath = FileIO.getFilePathToRead("temp.tour", cxt);
		
		// load if the file exists
		if(filePath != null) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(filePath);
					ObjectInputStream iis;
					iis = openTourInputStream(fis);
					recordedTour = (ArrayList<ArrayList<String>>) iis.readObject();
					iis.close();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		}
		
		// mark points as loaded on map
		myPath = new PathOverlay(0xff3c8f9c, cxt);
		// Same colour and stroke width as startRecording, so a restored path looks like a live
		// one.
		Paint pPaint = myPath.getPaint();
		pPaint.setStrokeWidth(7.5f);
		myPath.setPaint(pPaint);		
		
		for(int i = 0; i < recordedTour.size(); i++){
			Object tempLat = (Object) recordedTour.get(i).get(0);
			Object tempLng = (Object) recordedTour.get(i).get(1);
			
			// Fields 0 and 1 are Double objects, so they are parsed from their string form;
			// makeRecordGeoPoint takes field 0 as longitude and field 1 as latitude.
			GeoPoint newGeo = makeRecordGeoPoint(Double.parseDouble(tempLat.toString()), Double.parseDouble(tempLng.toString()));
			
			try {				
				// Points with a zero microdegree latitude or longitude stay off the path, as in
				// addRecordPoint.
				if (newGeo.getLatitudeE6() != 0 && newGeo.getLongitudeE6() != 0) {
					myPath.addPoint(newGeo); 
				}	
				lastSavedPoint = newGeo;
			}
			catch(Exception ex) {
				Log.e("addPathGeo", ex.toString());
			}
		}
		return recordedTour;
	}
	
	/**
	 * recordedTour must not be empty, or get(size()-1) throws IndexOutOfBoundsException.
	 */
	public static String[] getLastRecordedCoords(){
		String[] lastRecord = new String[2];
		
		for(int i = 0; i < lastRecord.length; i++){
			// point entries are stored as objects, not strings
			Object value = recordedTour.get(recordedTour.size()-1).get(i);
			// A Double 47.5 becomes "47.5" and a null becomes "null".
			lastRecord[i] = String.valueOf(value);
		}
		return lastRecord;
	}
	
	public static PathOverlay getLoadedPath() {
		return myPath;
	}
	
	/**
	 * When recording, a check also clears isPaused, so the two in-memory flags are not both true
	 * afterwards.
	 */
	public static boolean checkIsRecording() {
		if (isRecording == true) {
			isPaused = false;
		}
		return isRecording;
	}
	
	/**
	 * commit writes synchronously, so the flag survives a restart of the process.
	 */
	public static void setIsRecording(boolean status, Context cxt) {
		isRecording = status;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		SharedPreferences.Editor spe = prefs.edit();
		if(status)
			spe.putBoolean("isRecording", true);
		else
			spe.putBoolean("isRecording", false);			
		
		spe.commit();
	}
	
	/**
	 * When paused it clears isRecording in memory only; the stored preference is left as it is.
	 */
	public static boolean checkIsPaused() {
		if (isPaused == true) {
			isRecording = false;
		}
		return isPaused;
	}
	
	public static void setIsPaused(boolean status, Context cxt) {
		isPaused = status;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		SharedPreferences.Editor spe = prefs.edit();
		if(status)
			spe.putBoolean("isPaused", true);
		else
			spe.putBoolean("isPaused", false);			
		
		spe.commit();
	}
	
	/**
	 * Points with an exactly zero first or second coordinate are dropped entirely. On the path,
	 * sendLng becomes the latitude and sendLat the longitude, via makeRecordGeoPoint.
	 */
	public static void addRecordPoint(double sendLat, double sendLng, double sendAlt, String photoFileName, double distanceDone, double distanceTotal, float timeDone, float timeTotal, float tempoAverage, float tempoCurrent, float tempoMax, boolean saveRecord, Context ctx){	
		long millis = System.currentTimeMillis();
		String myTime = String.valueOf(millis);
				
		if(sendLat != 0 && sendLng != 0) {
			// write to Tour data
			ArrayList temp = new ArrayList();
			// Boxed Double, Float, Long and String objects go into a raw list, which is why
			// readers parse fields via toString instead of using them as Strings.
			temp.add(sendLat);
			temp.add(sendLng);
			temp.add(sendAlt);
			temp.add(photoFileName);
			temp.add(distanceDone);
			temp.add(distanceTotal);
			temp.add(timeDone);
			temp.add(timeTotal);
			temp.add(tempoAverage);
			temp.add(tempoCurrent);
			temp.add(tempoMax);
			temp.add(System.currentTimeMillis()); // timestamp of the point
			
			try {
				// Inserting instead of appending lets importGPXTour place waypoints inside the
				// track; an index past the end throws, the point is only logged and
				// recordingPosition does not advance.
				recordedTour.add(recordingPosition, temp);
				if(saveRecord)
				{
					//	save recordedTour
					saveTempTourRecording(ctx);					
				}
				recordingPosition++;
			}
			catch(Exception ex) {
				Log.e("recordedTour.add", ex.toString());
			}
			// Added even when the insert failed, so timestamps can hold more entries than
			// recordedTour.
			timestamps.add(System.currentTimeMillis());

			// write to PathOverlay
			GeoPoint newGeo = makeRecordGeoPoint(sendLat, sendLng);
					 
			try {				
				// myPath stays null until startRecording or loadTempTourRecording builds it; until
				// then only the tour data grows.
				if (newGeo.getLatitudeE6() != 0 && newGeo.getLongitudeE6() != 0 && myPath != null) {
					myPath.addPoint(newGeo);
				}	
			}
			catch(Exception ex) {
				Log.e("addPathGeo", ex.toString());
			}
		}
	}	
	

	/**
	 * The casts truncate toward zero, e.g. 11.5761249 becomes 11576124 microdegrees; the first
	 * argument becomes the longitude and the second the latitude.
	 */
	public static GeoPoint makeRecordGeoPoint(double x, double y){
		GeoPoint geoPoint = new GeoPoint((int) (y * 1E6), (int) (x * 1E6));
		return geoPoint;
	}
	
	public static PathOverlay getRecordedPath() {
		return myPath;
	}
	
	public static Long getTimestamp() {
		return System.currentTimeMillis();
	}
	
	/**
	 * GPSService keeps its own copy of the start time, so both are set together.
	 */
	public static void setStartTimestamp() {
		recordingStartTimestamp = getTimestamp();
		GPSService.recordingStartTimestamp = recordingStartTimestamp;
	}

	public static long getStartTimestamp() {
		return recordingStartTimestamp;
	}
	
	/**
	 * Parameters come longitude first.
	 */
	public static void evenLocation(double lng, double lat){
		// The first two calls fill the window; each later call drops index 0 and appends, so each
		// list keeps two entries.
		if(recordedLat.size() < 2){
				recordedLat.add(lat);
				recordedLng.add(lng);
		}
		else{
			recordedLat.remove(0);
			recordedLat.add(lat);
			recordedLng.remove(0);
			recordedLng.add(lng);
			ArrayList<Double> recordedLatSort = recordedLat;
			ArrayList<Double> recordedLngSort = recordedLng;
			Collections.sort(recordedLatSort);
			Collections.sort(recordedLngSort);
			
			// remove extreme values
			if (recordedLatSort.size() > 4) {
				recordedLatSort.remove(0);
				recordedLngSort.remove(0);
				recordedLatSort.remove(0);
				recordedLngSort.remove(0);
				recordedLatSort.remove(recordedLatSort.size()-1);
				recordedLngSort.remove(recordedLngSort.size()-1);
				recordedLatSort.remove(recordedLatSort.size()-1);
				recordedLngSort.remove(recordedLngSort.size()-1);
			}
			
			// calculate average
			double tempLat = 0;
			double tempLng = 0;
			for(int i = 0; i<recordedLat.size(); i++){
				tempLat += recordedLat.get(i);
				tempLng += recordedLng.get(i);
			}
			currentLat = tempLat/recordedLat.size();
			currentLng = tempLng/recordedLng.size();
		}
		// Whatever the branch computed, the current position ends as this call's arguments.
		currentLat = lat;
		currentLng = lng;
	}
	
	public static double getCurrentLat() {
		return currentLat;
	}
	
	public static double getCurrentLng() {
		return currentLng;
	}

	public static ArrayList<Double> getRecordedLats() {
		return recordedLat;
	}
	
	public static ArrayList<Double> getRecordedLngs() {
		return recordedLng;
	}
	
	public static ArrayList<ArrayList<String>> getRecordedTour() {
		return recordedTour;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later inserts by addRecordPoint change that
	 * list too.
	 */
	public static void setRecordedTour(ArrayList<ArrayList<String>> storedTourIn) {
		recordedTour = storedTourIn;
	}
	
	// import GPX track and waypoints as a recorded tour
	public static void importGPXTour(String tourName, List<Location> locationList, List<Location> wayPointList, Context cxt) {
		
		// reset basic variables & data
		recordedTour = new ArrayList<ArrayList<String>>();
		// Starting at 0 with an empty list makes the track fixes land at the end, in order.
		recordingPosition = 0;
	
		// distanceDone and distanceTotal are ints, so each += drops the fraction: segments of 12.7
		// m and 12.7 m sum to 24, not 25.4. Locations are passed to addRecordPoint longitude
		// first, so imported field 0 holds the longitude, which makeRecordGeoPoint maps back for
		// the path.
		int distanceDone = 0;
		int distanceTotal = 0;
		float timeDone = 0;
		float timeTotal = 0;
		float tempoAverage = 0;;
		float tempoCurrent = 0;
		float tempoMax = 0;
		// distanceBetween writes the distance into element 0, the only element read.
		float[] calculatedDistance = new float[3];
		int foundPosition = 0;
		float distance = 0;
		float tempDifference = 0;
		
		
		// go through locations
		for(int i = 0; i < locationList.size(); i++){
			
			// calculate locations
			if(i > 0){
				Location.distanceBetween(locationList.get(i).getLatitude(), locationList.get(i).getLongitude(), locationList.get(i-1).getLatitude(), locationList.get(i-1).getLongitude(), calculatedDistance);		
				distanceDone += calculatedDistance[0];
				distanceTotal += calculatedDistance[0];
				// Milliseconds since the first fix, stored as a float.
				timeDone = locationList.get(i).getTime() - locationList.get(0).getTime();
				timeTotal = timeDone;
				// Metres divided by milliseconds/3600 give km/h: 100 m in 20,000 ms is 100 / 5.56
				// = 18 km/h. Equal fix times give a zero divisor and an infinite or NaN speed;
				// tempoAverage stays 0 throughout.
				tempoCurrent = calculatedDistance[0]/((locationList.get(i).getTime() - locationList.get(i-1).getTime())/3600f);
				if(tempoCurrent > tempoMax)
					tempoMax = tempoCurrent; 				
			}
			
			// add locations to tour
			addRecordPoint((double)locationList.get(i).getLongitude(), (double)locationList.get(i).getLatitude(), (double)locationList.get(i).getAltitude(), null, 
			distanceDone, distanceTotal, timeDone, timeTotal, tempoAverage, tempoCurrent, tempoMax, false, cxt);
		}
		
		// calculate and add waypoint positions
		for(int i = 0; i < wayPointList.size(); i++){
			
			// calculate locations
			if(i > 0){
				// Waypoint distances continue the track totals, while their time restarts from the
				// first waypoint.
				Location.distanceBetween(wayPointList.get(i).getLatitude(), wayPointList.get(i).getLongitude(), wayPointList.get(i-1).getLatitude(), wayPointList.get(i-1).getLongitude(), calculatedDistance);		
				distanceDone += calculatedDistance[0];
				distanceTotal += calculatedDistance[0];
				timeDone = wayPointList.get(i).getTime() - wayPointList.get(0).getTime();
				timeTotal = timeDone;
				tempoCurrent = calculatedDistance[0]/((wayPointList.get(i).getTime() - wayPointList.get(i-1).getTime())/3600f);
				if(tempoCurrent > tempoMax)
					tempoMax = tempoCurrent; 				
			}

			// calculate and find place in track
			distance = 1000000000f;
			// Linear search for the track fix nearest to the waypoint; 1e9 m exceeds any distance
			// on Earth, so any real measurement replaces it.
			foundPosition = 0;
			for(int ii = 0; ii < locationList.size(); ii++){
				Location.distanceBetween(wayPointList.get(i).getLatitude(), wayPointList.get(i).getLongitude(), locationList.get(ii).getLatitude(), locationList.get(ii).getLongitude(), calculatedDistance);
				tempDifference = calculatedDistance[0];
				if(tempDifference < distance)
					{
						distance = tempDifference;
						foundPosition = ii;
					}
			}
			
			// The start value survives only for an empty track, giving position -1; the insert in
			// addRecordPoint then throws, is logged, and the waypoint is not stored. Stored
			// waypoints get "wp_" plus the provider string in field 3, where track fixes hold
			// null.
			if(distance == 1000000000f ){
				recordingPosition = locationList.size()-1;					
			}
			else
				recordingPosition = foundPosition;
			
			// place waypoint on track
			addRecordPoint((double)wayPointList.get(i).getLongitude(), (double)wayPointList.get(i).getLatitude(), (double)wayPointList.get(i).getAltitude(), "wp_" + wayPointList.get(i).getProvider(), 
			distanceDone, distanceTotal, timeDone, timeTotal, tempoAverage, tempoCurrent, tempoMax, false, cxt);
		}
		
		// write tour name
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		// The raw tourName, possibly null, is stored before it is cleaned for the file name.
		SharedPreferences.Editor spe = prefs.edit();
		spe.putString("tourName", tourName);			
		spe.commit();

		// save recording
		if(tourName == null || tourName.isEmpty())
			tourName = "tour";
		
		// Keeps only word characters and whitespace, so "Alpen-Tour (2)!" becomes "AlpenTour 2",
		// saved as "import-AlpenTour 2".
		tourName = tourName.replaceAll("[^\\w\\s]","");	
		tourName = "import-" + tourName;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");	
		Date date = new Date();
		// The tour date is the time of the last track fix, or now for an empty track.
		if(locationList.size() > 0)
			date = new Date((long)locationList.get(locationList.size()-1).getTime());
		
		// Passes the int metre total and millisecond time for conversion to km and minutes; the
		// result is ignored, and with fewer than two points nothing is saved.
		saveImportedTourRecording(tourName, distanceDone, timeDone, date, cxt);
	
	}
	
}
