/*
 * Shows a saved tour recording on an osmdroid map with its track, photo and waypoint markers,
 * direction arrows and a height profile, plus distance, time and tempo figures, and lets the user
 * replay it as the reference for a new recording. onCreate only wires views and buttons and then
 * starts getRestful. Its background step splits the recording rows into coordinate, height and
 * photo arrays and a list of stop rows. Its completion step builds the map overlays and the
 * cumulative distance, time and tempo arrays. The prev/next buttons and the overview dialog read
 * those arrays and the shared fields currentPoiPosition, positionPOI and overviewMode, then call
 * drawProfile and updateOverview to redraw, so none of them can work before getRestful has
 * finished.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class RecordingMap_Activity extends Activity {

 //vars
 
 private  static final int PICK_FROM_CAMERA = 5641;
 private MapView mapView;
 private IMapController mapController;
 /**
  * Set in onCreate to the part of recordedTourName before the first underscore and shown in the
  * top bar. Being static, it is shared by every instance of this activity.
  */
 public static String tourName;
 /**
  * Replaced by the intent extra in onCreate, so it becomes null when the extras lack that key.
  */
 String recordedTourComplete = "false";
 /**
  * Column 0 of each recording row. It is passed as the longitude wherever a GeoPoint or a distance
  * is built.
  */
 double[] coordXPath;
 /**
  * Column 1 of each recording row, used as the latitude.
  */
 double[] coordYPath;
 /**
  * Column 2 truncated to whole numbers, then smoothed by normalizeAlt before it feeds the height
  * profile.
  */
 int[] coordsZ;
 /**
  * Column 3 as text. The string "null" marks a row without photo or waypoint, and a "wp_" prefix
  * marks a named waypoint; anything else is a photo file name.
  */
 String[] recordedPhotos;
 String[]  coordinateIndex ;
 String[] tour;
 Context cxt;
 Context baseContext;
 /**
  * Pads minutes to two digits, so 125 minutes split into hours and minutes prints as "2:05".
  */
 NumberFormat timeFormat = new DecimalFormat("00");
 
 //geo vars
 double sendLat;
 double sendLng;
 private String ImageCaptureUriString;
 
 /**
  * Tour total time, read from column 7 of the last row in getRestful.onPostExecute.
  */
 float recordedTimeTotal;
 /**
  * Average tempo from column 8 of the last row; recordedTempoMax below comes from column 10.
  */
 float recordedTempoAverage;
 float recordedTempoMax;
 /**
  * Per-row elapsed time from column 6, with row 0 forced to 0. Every display divides it by 60 into
  * hours and minutes, so it is treated as minutes.
  */
 float [] recordedTimeDone;

 
 private Uri mImageCaptureUri;
 
 /**
  * Index into sortedPois of the stop shown in the drawer. Prev stops at 0, while next wraps from
  * the last stop back to 0.
  */
 int currentPoiPosition=0;
 /**
  * Row index of the current stop, always sortedPois.get(currentPoiPosition); it indexes the path
  * and per-row arrays.
  */
 int positionPOI = 0;
 String[][] preSortPoi = new String[3][0];
 /**
  * Column 4 of each row. drawProfile multiplies it by 1000 to print metres, so it holds
  * kilometres.
  */
 float[] distanceDone;
 /**
  * Parallel to sortedPois and holds "Foto", a waypoint name, "Start" or "Ende".
  */
 ArrayList<String> sortedPoiNames = new ArrayList<String>();
 String[] namePOI;
 double[] coordXPoi;
 double[] coordYPoi;
 NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
 DecimalFormat df1; 
 /**
  * Photo and waypoint markers in ascending row order. onItemSingleTapUp relies on that order to
  * map a tapped index back to recordedPhotos.
  */
 ArrayList<OverlayItem> fotoOverlayItemArray;
 ItemizedIconOverlay<OverlayItem> anotherItemizedIconOverlay;
 /**
  * Direction arrow markers, one roughly every 40 track points.
  */
 ArrayList<OverlayItem> anotherOverlayItemArray;
 PathOverlay myPath;
 GeoPoint routeCenter;
 /**
  * Bounding box of the whole track. It is used to zoom back out whenever the start or the
  * whole-tour view is shown.
  */
 BoundingBoxE6 resultBox;
 String guideID;
 String guideName;
 String mapRessourceUrl;
 String price;
 String currency;
 String tourDuration;
 String tourDistance;
 String recordedTourID;
 String author;
 String storeID;
 boolean fullTourInfo;
 String numberTours;
 static String recordedTourName;
 /**
  * One list of column values per recorded point. The last row also carries tour totals in columns
  * 7, 8 and 10.
  */
 ArrayList<ArrayList<String>> tourRecording;
 /**
  * Running sum of great-circle distances between consecutive points, in metres, with element 0
  * equal to 0.
  */
 float[] distanceAggregated;
 /**
  * Column 9 per row, set to 0 for row 0.
  */
 float[] recordedTempoCurrent;
 
 //gestures
 RelativeLayout sliderHolder;
 ImageView strapHandler;
 private GestureDetector gestureDetector;
 /**
  * Swipe thresholds in pixels (distance) and pixels per second (velocity), all read only by
  * MyGestureDetector.onFling.
  */
 private static final int SWIPE_MIN_DISTANCE = 120;
 private static final int SWIPE_MAX_OFF_PATH = 250;
 private static final int SWIPE_THRESHOLD_VELOCITY = 200;
 View.OnTouchListener gestureListener;
 ProgressDialog progressDialog;
 boolean firstNextClick = true;
 /**
  * True once the drawer has finished sliding up. It is flipped only in the animation end listeners
  * of makeSlide.
  */
 boolean sliderUp;
 int progress = 0;
 ItemizedOverlayHelper myItemizedOverlay;
 Integer[] sortedIDs;
 /**
  * Stop row indices in ascending order: every row with a photo or waypoint, plus row 0 and the
  * last row when they carry none.
  */
 ArrayList<Integer> sortedPois = new ArrayList<Integer>();
 /**
  * Outputs of findClosestPoint. They are reset to 0 on every call and stay 0 when no row
  * qualifies.
  */
 double foundDistance=0;
 double foundDistanceDone = 0;
 float foundTimeDone = 0;
 boolean centerOnGPS = false;
 int overviewMode=0; //0=distance (default), 1=time, 2=tempo
 GPSService gps;
 Button button;
 CompassService compassService;
 
 
 /** Called when the activity is first created. */
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 
	    
     super.onCreate(savedInstanceState);
     // Window features have to be requested before setContentView adds content, which is why this
     // call comes first.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.tour_map_main);
     cxt = this;
     baseContext =   this.getBaseContext();
     // The German number format is reused as a DecimalFormat with this pattern, giving '.'
     // grouping, ',' decimals and at most one fractional digit, so 1234.56 prints as "1.234,6".
     df1 =   (DecimalFormat)nf;
     df1.applyPattern("###,###.#");
   	 ImageView drawCircle = (ImageView) findViewById(R.id.iv_infopanel_expand);
     ImageView progressBar = (ImageView) findViewById(R.id.iv_progress_filled_holder);
     RelativeLayout layout = (RelativeLayout)findViewById(R.id.ll_bottom_tourMap);
     // Tapping the expand circle opens the dialog that picks the overview mode.
     drawCircle.setOnClickListener(new OnClickListener() {
		public void onClick(View v){
			setOverviewMode();	
			
		}
	});
     
     final ToggleButton btnProfile = (ToggleButton)findViewById(R.id.overview_select_profile);
 	 final ToggleButton btnTacho = (ToggleButton)findViewById(R.id.overview_select_tacho);
 	 // The profile and tacho toggles act as a pair. Each handler shows its own panel, hides the
 	 // other and sets both checked states explicitly; the profile panel is selected at start.
 	 btnProfile.setChecked(true);
 	 final RelativeLayout mapOverview = (RelativeLayout)findViewById(R.id.rl_inner_mapholder);
 	 final RelativeLayout tachoOverview = (RelativeLayout)findViewById(R.id.rl_tacho_overview_selector);
 	 
 	 btnProfile.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				tachoOverview.setVisibility(View.INVISIBLE);
				mapOverview.setVisibility(View.VISIBLE);
				btnTacho.setChecked(false);
				btnProfile.setChecked(true);
			}
 	 });
 	 
 	 btnTacho.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				mapOverview.setVisibility(View.INVISIBLE);
				tachoOverview.setVisibility(View.VISIBLE);
				btnTacho.setChecked(true);
				btnProfile.setChecked(false);
			}
 	 });

     
     Bundle extras = getIntent().getExtras(); 
		
     // All remaining setup, including the data load, runs only when the intent carries extras;
     // without them the screen stays unpopulated.
     if (extras != null) { 
		   recordedTourName = extras.getString("recordedTourName");
		   recordedTourID = extras.getString("recordedTourID");
		   recordedTourComplete = extras.getString("recordedTourComplete");
		   final ImageView btnShare = (ImageView) findViewById(R.id.btn_tourRecording_share);
		   	// Sharing is offered only when the recording has an ID, because the shared link is
		   	// built from it.
		   	if(recordedTourID!=null)
		   		btnShare.setVisibility(View.VISIBLE);
		   	else
		   		btnShare.setVisibility(View.INVISIBLE);
		   	btnShare.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					// Publishing runs in the background and is not awaited. The chooser opens at
					// once with the link and a subject built from the name before the first
					// underscore, so "Lake_3" gives "Lake".
					publishTourTask publish = new publishTourTask();
					publish.execute();
					String publishURL = "http://www.tourportal.example/tour/"+recordedTourID+"?ref=rtd";
					String mailTourName = recordedTourName.split("_")[0];
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain"); 
					intent.putExtra(Intent.EXTRA_TEXT, publishURL);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Meine Tour bei Alpenpfad - "+ mailTourName);
					
					startActivity(Intent.createChooser(intent, "Tour teilen"));
				}
			});
		   
			//set map sliding panel
		   	sliderHolder = (RelativeLayout) findViewById(R.id.rl_mapDrawerHolder);
		   	strapHandler = (ImageView) findViewById(R.id.iv_mapStrap);

		   	//gesture detection
		   	gestureDetector = new GestureDetector(this, new MyGestureDetector());
			// Forwards touches to the gesture detector and consumes only events it recognised.
			// getRestful attaches this listener to the strap after loading.
			gestureListener = new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        if (gestureDetector.onTouchEvent(event)) {
		            return true;
		        }
		    return false;
		    }
			};

			
	     
		   // recordedTourName must be present in the extras, since split on a null name throws.
		   tourName = recordedTourName.split("_")[0];
		   TextView topText = (TextView)findViewById(R.id.txt_Topbar_tourMap);
		   topText.setText(tourName);
	     
			final Button btnBack = (Button)findViewById(R.id.btn_back_tourMap);
			btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					  // Going back clears the tile cache and detaches view drawables before
					  // finishing.
					  mapView.getTileProvider().clearTileCache();
		        		unbindDrawables(findViewById(R.id.fl_map_activity));
				        System.gc();
					finish();
				}
			});
			
		      // The current-position and camera toolbar icons are hidden on this screen.
		      ImageView btnPositionStatus = (ImageView)findViewById(R.id.toolbarCurrentPosition);
		       btnPositionStatus.setVisibility(View.INVISIBLE);
		       ImageView btnCamera = (ImageView) findViewById(R.id.toolbaricon_camera_tour);
		       btnCamera.setVisibility(View.INVISIBLE);
			
			final Button btnStartRecording = (Button)findViewById(R.id.btn_map_start_recording_tour);
			btnStartRecording.setText("Los geht's");
			btnStartRecording.setOnClickListener(new OnClickListener() {
				// Hands the recorded track, its totals and its markers to GPSService as the
				// reference, stops the old recording before starting a new one, then opens
				// Main_Map_Activity. It reads tourRecording and recordedPhotos, so it only works
				// after getRestful has filled them.
				public void onClick(View v){

						GPSService.referenceTour = tourRecording;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
						SharedPreferences.Editor prefsEditor = prefs.edit();
							//stop old recording
						RecordingHelper.stopRecording(cxt);
						
						ArrayList<String > tempList = new ArrayList<String>();
						
						Collections.addAll(tempList, recordedPhotos);
						
						//show and restart recorded tour as reference
						Main_Map_Activity.referencePath = null;
						Main_Map_Activity.referenceOverlayItemArray = null;
						Main_Map_Activity.referenceItemizedOverlay = null;
						Main_Map_Activity.referencePhotoFileNames = new ArrayList<String>();
						
							//read distance traveled from old recording
						
						Object tempDistDone = tourRecording.get(tourRecording.size()-1).get(4);
						Object tempTimeDone = tourRecording.get(tourRecording.size()-1).get(6);
						// convert to string
			            String distDoneString = tempDistDone.toString();
			            String timeDoneString = tempTimeDone.toString();
						
						
						GPSService.referencePath = myPath;
						GPSService.showReferenceRecording = true;
						GPSService.referenceTimeTotal = Float.parseFloat(timeDoneString);
						GPSService.referenceTempoAverage = recordedTempoAverage;
						GPSService.referenceTempoMax = recordedTempoMax;
						GPSService.referenceDistanceTotal = Float.parseFloat(distDoneString);
						GPSService.referenceOverlays(fotoOverlayItemArray, myPath, myItemizedOverlay,tempList);	
							//start a new recording
						RecordingHelper.startRecording(cxt);	
							//start main_map_activity
							Intent map = new Intent(cxt, Main_Map_Activity.class);
							startActivity(map);
				}
				
			});
			
		      //set drawer navigation
				ImageView btnPrev = (ImageView)findViewById(R.id.iv_drawer_prevpoi);
				ImageView btnNext = (ImageView)findViewById(R.id.iv_drawer_nextpoi);
				final ImageView progressCircle = (ImageView)findViewById (R.id.iv_progress_filled_holder);
			
				btnPrev.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The guard keeps prev from moving before the first stop; unlike next it
						// never wraps.
						if(currentPoiPosition>0){
						if(currentPoiPosition<distanceAggregated.length-1 && Math.round(distanceAggregated[currentPoiPosition])==Math.round(distanceAggregated[currentPoiPosition-1])){}
						
								currentPoiPosition = currentPoiPosition -1;

								// positionPOI is the row index of the stop. Profile, overview and
								// map center all use it, while the progress circle uses the stop
								// counter.
								positionPOI=(int)sortedPois.get(currentPoiPosition);

									drawProfile(positionPOI, currentPoiPosition);
									updateOverview(positionPOI);
								
									// The center is the stop's coordinates scaled to microdegrees,
									// with 1500 added to the latitude component.
									GeoPoint geoPoint = new GeoPoint((int) (coordYPath[positionPOI] * 1E6)+1500,
											(int) (coordXPath[positionPOI] * 1E6));

									mapController.setCenter(geoPoint);
									// Progress is the stop counter over the last stop index as a
									// percentage: index 2 of five stops gives 2 / 4 * 100 = 50.
									float temp = (float)currentPoiPosition / ((float)sortedPois.size()-1)* 100;
									int progress = (int)temp;
									progressCircle.setImageBitmap(TourMapHelper
											.drawProgessCircle(cxt, progressCircle, progress));
							}
					}
				});
					
					btnNext.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						
						 		// Advancing past the last stop wraps to index 0, the start row.
						 		currentPoiPosition = currentPoiPosition + 1;
								if (currentPoiPosition > sortedPois.size()-1)
									currentPoiPosition = 0;
								
								// With no stops there is nothing to show, so the handler stops
								// after the wrap.
								if(sortedPois.size()>0){
								positionPOI=(int)sortedPois.get(currentPoiPosition);
								drawProfile(positionPOI, currentPoiPosition);
								updateOverview(positionPOI);
									GeoPoint geoPoint = new GeoPoint((int) (coordYPath[positionPOI] * 1E6)+1500,
											(int) (coordXPath[positionPOI] * 1E6));

									mapController.setCenter(geoPoint);
									
									float temp = (float)currentPoiPosition / (float)(sortedPois.size()-1)* 100;
									// Forces a full circle when distanceAggregated at the stop's
									// row equals the tour total after rounding to whole
									// metres.
									if(Math.round(distanceAggregated[positionPOI]) == Math.round(distanceAggregated[distanceAggregated.length-1]))
										temp = 100;
									int progress = (int)temp;
									progressCircle.setImageBitmap(TourMapHelper
											.drawProgessCircle(cxt, progressCircle, progress));
							}
				}});	
			
		     //get data (async)
			getRestful task = new getRestful();
			task.execute("");
		   
		    } //end extras
     
 } //end onCreate
 
 protected boolean isRouteDisplayed() {
     return false;
 }
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

     // For camera results, loads tmp_cam.jpg from external storage and scales it to 320 by 200 px.
     // Read errors are only logged.
     if (requestCode == PICK_FROM_CAMERA)
     {
         Bitmap bitmap;

         ImageCaptureUriString =  "tmp_cam.jpg";

         try{

             if ( mImageCaptureUri == null )
             {
                 mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageCaptureUriString));
             }

            if(mImageCaptureUri==null)
            {
            	ImageCaptureUriString = "tmp_cam.jpg";
                 mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageCaptureUriString));
            }

             try {
                 bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                 BitmapDrawable image = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap,
                         320,
                         200,
                         true));
                 bitmap = image.getBitmap();

             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }catch(ActivityNotFoundException e){}
     }
	}

 
 /**
  * Returns {x, y, bearing}. Because k is half the distance divided by the distance, it is 0.5 for
  * any two distinct points, so x and y are their midpoint; when the points coincide the distance
  * is 0 and k is NaN. The bearing is measured from the first point toward the midpoint of the two.
  */
 public static double[] getArrowCoords(double point1Lng, double point1Lat, double point2Lng, double point2Lat){ 

     double distance = Math.sqrt( Math.pow(point2Lng - point1Lng, 2) + Math.pow(point2Lat - point1Lat, 2) ); 

     double k = (distance/2) / distance; 

     double x = k * point2Lng + (1 - k) * point1Lng; 

     double y = k * point2Lat + (1 - k) * point1Lat; 

     System.out.println("Point C coordinates:\n  x: " + x + "\n  y: " + y);
     
 	 double[] results = new double[3];

 	 
			Location startingLocation = new Location("starting point");
			startingLocation.setLatitude(point1Lat);
			startingLocation.setLongitude(point1Lng);

			//calculate middle point
			double middleLat = (point1Lat + point2Lat)/2;
			double middleLng = (point1Lng + point2Lng)/2;
			Location endingLocation = new Location("ending point");
			endingLocation.setLatitude(middleLat);
		    endingLocation.setLongitude(middleLng);

		    float bearing = startingLocation.bearingTo(endingLocation);
		    // Location.bearingTo yields degrees in -180..180. Negative values become 360 plus the
		    // bearing, so -90 turns into 270 and 45 stays 45.
		    if (bearing < 0 || bearing>180 ) {
	    	  bearing = 180 + (180+bearing);
		    }
		    
		  	results[2] = bearing;
		  	results[0] = x;
		  	results[1] = y;

     return (double[])results; 

}
 
 /**
  * Decodes the arrow drawable on every call and draws it onto a canvas 15 px wider and taller than
  * the source. The drawing is rotated by angle degrees around the source bitmap's center and
  * placed at the origin.
  */
 public Bitmap rotateArrow(float angle){
	 
	    Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(),R.drawable.mapview_routedirection);
	    Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth()+15, bmpOriginal.getHeight()+15, Bitmap.Config.ARGB_8888);
	    Canvas tempCanvas = new Canvas(bmResult);
	    tempCanvas.rotate( angle, bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2 );
	    tempCanvas.drawBitmap( bmpOriginal, 0, 0, null );
	   return bmResult;
 }
 /**
  * Redraws the height profile with position marked, the min/max labels, the stop icon, name and
  * distance, and the overview figures. position is a row index or the value 9999, which selects
  * the whole-tour view. poiNumber is the stop counter, where 0 means the start.
  */
 public void drawProfile(int position, int poiNumber)
				{
				//determine min and max height
					int[] minMax = HeightProfileHelper.getMinMax(coordsZ);
					int[] heights = new int[coordsZ.length];
					
					// Heights are cropped relative to the minimum before they are turned into y
					// coordinates.
					int[] tinyElevations = HeightProfileHelper.cropHeights(coordsZ, minMax[0]);
					int width = 460;
					
					// The width defaults to 460 px and is replaced by the screen width when the
					// display metrics can be read.
					try {
						DisplayMetrics displaymetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						width = (int)displaymetrics.widthPixels;
					} catch (Exception e) {}
					int numberZCoords = coordsZ.length;
					int[] xCoords = new int[numberZCoords];
					int[]  yCoords = HeightProfileHelper.getAssortedCoords(tinyElevations, numberZCoords);		
									
					ImageView profilImage = (ImageView)findViewById(R.id.iv_profile);
					// getHeight is 0 until the view has been laid out, so the profile is drawn
					// with whatever height exists at call time.
					int imageHeight = profilImage.getHeight();
					Bitmap bitmap = HeightProfileHelper.drawProfile(yCoords, numberZCoords, width, minMax[1]-minMax[0], position,cxt,distanceAggregated, imageHeight);

					profilImage.setImageBitmap(bitmap);
					
					float tempMaxHeight = HeightProfileHelper.getMaxHeightFactor();
					tempMaxHeight = minMax[1] * (1 + tempMaxHeight);
					TextView maxHeightText = (TextView)findViewById(R.id.tv_mapSlidingDrawerMax);
					int temp = Math.round(tempMaxHeight);
					int maxHeightStep = (((temp)+5)/10*10);
				
					// The labels show the raw minimum and maximum heights in metres.
					maxHeightText.setText(String.valueOf(minMax[1])+" m");
					int minHeightStep = ((Math.round(minMax[0])+50)/100*100);

					
					TextView minHeightText = (TextView)findViewById(R.id.tv_mapSlidingDrawerMin);
					minHeightText.setText(String.valueOf(minMax[0])+" m");

					TextView poiName = (TextView)findViewById(R.id.tv_poi_name);
					TextView poiDistance = (TextView)findViewById(R.id.tv_poi_distance);
					ImageView tourIcon = (ImageView)findViewById(R.id.iv_poi_icon);

					//set icon and details

						String tempText;
						
							//end of tour, no poi, display distance
							if(position==distanceDone.length-1)
									{
									
									if(Math.round(distanceDone[position]*1000)<1000)
										tempText = "nach "+String.valueOf(Math.round(distanceDone[position]*1000))+" m";
									else
										tempText = String.valueOf("nach " + df1.format(distanceDone[position])) +" km";
									poiDistance.setText(tempText);
									poiName.setText("Ziel");
									tourIcon.setImageDrawable(cxt.getResources().getDrawable(
											R.drawable.locationend));
									tourIcon.setVisibility(View.VISIBLE);
									
									}
							else
							{
								// Stops after the start show their distance and zoom the map to
								// level 16; the start gets an empty distance.
								if(poiNumber>0)
								{
									if(Math.round(distanceDone[position]*1000)<1000)
										tempText ="nach "+String.valueOf(Math.round(distanceDone[position]*1000))+" m";
									else
										tempText = String.valueOf("nach "+df1.format(distanceDone[position])) +" km";
									poiDistance.setText("Ende");	
									mapController.setZoom(16);
									poiDistance.setText(tempText);
								}
							else
							poiDistance.setText(""); 
							TextView doneValue = (TextView)findViewById(R.id.tv_overview_done);
							TextView totalValue = (TextView)findViewById(R.id.tv_overview_total);
							TextView remainingValue = (TextView)findViewById(R.id.tv_overview_remaining);
							int tempHoursDone;
							int tempHoursTotal;
							int tempHoursRemaining;
							int tempMinutesDone;
							int tempMinutesRemaining;
							int tempMinutesTotal;
							float tempRemaining;
							// In mode 0 the overview is filled only while the rounded aggregated
							// distance is under 1000 m. Values are rounded to whole kilometres, so
							// 640 m shows as 1.
							if (position<9999 && Math.round(distanceAggregated[position]) < 1000 && overviewMode==0){
							doneValue.setText(String.valueOf(Math.round((distanceAggregated[position])/1000)));
							totalValue.setText(String.valueOf(Math.round(distanceAggregated[distanceAggregated.length-1]/1000)));
							remainingValue.setText(String.valueOf(Math.round(distanceAggregated[distanceAggregated.length-1]/1000)-Math.round(distanceAggregated[position]/1000)));
							}
							
							// Mode 1 splits minutes into h:mm. For example 95 done of 250 total
							// shows 1:35, 4:10 and a remaining 155 minutes as 2:35.
							if(position<9999 && overviewMode==1)
	
								{
							//format remaining time
								tempHoursDone = (int)recordedTimeDone[position]/60;
								tempMinutesDone = (int)recordedTimeDone[position]%60;
								doneValue.setText(String.valueOf(tempHoursDone)+":"+ timeFormat.format(tempMinutesDone));
								tempHoursTotal = (int)recordedTimeTotal/60;
								tempMinutesTotal = (int)recordedTimeTotal%60;
								totalValue.setText(String.valueOf(tempHoursTotal)+":"+ timeFormat.format(tempMinutesTotal));
								tempRemaining =recordedTimeTotal - recordedTimeDone[position];
								tempHoursRemaining = (int)tempRemaining/60;
								tempMinutesRemaining = (int)tempRemaining%60;
								remainingValue.setText(String.valueOf(tempHoursRemaining)+":"+ timeFormat.format(tempMinutesRemaining));
								}
								
							// Mode 2 shows the rounded average tempo, the tempo at this row and
							// the maximum tempo.
							if(position<9999 && overviewMode==2)
								{
								doneValue.setText(String.valueOf(Math.round(recordedTempoAverage)));
								totalValue.setText(String.valueOf(Math.round(recordedTempoCurrent[position])));
								remainingValue.setText(String.valueOf(Math.round(recordedTempoMax)));
								}
							
							// The whole-tour view shows the last row's time and distance. For
							// example 250 minutes and 12.34 km read "4:10 h  12,3 km". It also
							// zooms to the track once the box exists.
							if(position==9999){
								tourIcon.setImageDrawable(cxt.getResources().getDrawable(
									R.drawable.locationstart));
								int minutes = (int)(recordedTimeDone[recordedTimeDone.length-1]%60);
								int hours = (int)(recordedTimeDone[recordedTimeDone.length-1]/60);
								poiName.setText(String.valueOf(hours)+":"+timeFormat.format(minutes)+" h "  + " " + df1.format(distanceDone[distanceDone.length-1])+" km");
								if(mapView!=null && resultBox!=null)
									mapView.zoomToBoundingBox(resultBox);
							}
							else if(poiNumber==0){
								//tour start poi
								tourIcon.setImageDrawable(cxt.getResources().getDrawable(
										R.drawable.locationstart));
								tourIcon.setVisibility(View.VISIBLE);
								poiName.setText("Start");
								if(mapView!=null && resultBox!=null)
									mapView.zoomToBoundingBox(resultBox);
							}
						

							//resume set pois
							else{
								
							// Other stops show the elapsed time at their row as h:mm.
							double hoursValue =  recordedTimeDone[position]/60;
							double minutesValue = recordedTimeDone[position]%60;
							poiName.setText(String.valueOf((int)recordedTimeDone[position]/60)+":"+timeFormat.format((int)(recordedTimeDone[position]%60))+" h " );
							tourIcon.setImageDrawable(cxt.getResources().getDrawable(
								R.drawable.locationunselected));
								tourIcon.setVisibility(View.VISIBLE);
							}
							//end set pois						
						}

				}
				
 
 /**
  * Fills the three overview values for the current mode like drawProfile does, but mode 0 prints
  * kilometres with df1 to one decimal instead of whole numbers. For position 9999 nothing is
  * written.
  */
 public void updateOverview(int position){
	 	
	 	TextView doneValue = (TextView)findViewById(R.id.tv_overview_done);
		TextView totalValue = (TextView)findViewById(R.id.tv_overview_total);
		TextView remainingValue = (TextView)findViewById(R.id.tv_overview_remaining);
		int tempHoursDone;
		int tempHoursTotal;
		int tempHoursRemaining;
		int tempMinutesDone;
		int tempMinutesRemaining;
		int tempMinutesTotal;
		float tempRemaining;
		// Above 1000 m aggregated, mode 0 writes nothing, so the labels keep their earlier text,
		// such as the "- -" set by the dialog.
		if (position<9999 && Math.round(distanceAggregated[position]) < 1000 && overviewMode==0){
		double distanceDone = (distanceAggregated[position])/1000;
		double distanceTotal = distanceAggregated[distanceAggregated.length-1]/1000;
		doneValue.setText(String.valueOf(df1.format(distanceDone)));
		totalValue.setText(df1.format(distanceTotal));
		remainingValue.setText(df1.format((distanceTotal-distanceDone)));
		
		}
		
		if(position < 9999 && overviewMode==1)

		{
	//	format remaining time
		tempHoursDone = (int)recordedTimeDone[position]/60;
		tempMinutesDone = (int)recordedTimeDone[position]%60;
		doneValue.setText(String.valueOf(tempHoursDone)+":"+ timeFormat.format(tempMinutesDone));
		tempHoursTotal = (int)recordedTimeTotal/60;
		tempMinutesTotal = (int)recordedTimeTotal%60;
		totalValue.setText(String.valueOf(tempHoursTotal)+":"+ timeFormat.format(tempMinutesTotal));
		tempRemaining =recordedTimeTotal - recordedTimeDone[position];
		tempHoursRemaining = (int)tempRemaining/60;
		tempMinutesRemaining = (int)tempRemaining%60;
		remainingValue.setText(String.valueOf(tempHoursRemaining)+":"+ timeFormat.format(tempMinutesRemaining));
		}
		
		
		if(position<9999 && overviewMode==2)
		{
		doneValue.setText(df1.format(recordedTempoAverage));
		int tempCurrent = Math.round(recordedTempoCurrent[position]);
		// A current tempo over 200 is replaced by the rounded average, so a reading of 350 shows
		// the average instead.
		if(tempCurrent>200)
			tempCurrent = Math.round(recordedTempoAverage);
		totalValue.setText(String.valueOf(tempCurrent));
		remainingValue.setText(df1.format(recordedTempoMax));
		}
 }
 
 /**
  * Toggles the drawer. The travel distance is the holder height minus the strap height, so 400 px
  * and 60 px move it 340 px up, or back down when it is already up. Because fillAfter is false,
  * the end listener clears the animation and sets the top margin to the final offset so the drawer
  * stays there.
  */
 public void makeSlide() {

	 int sliderHeight = sliderHolder.getHeight();
	 	TranslateAnimation slideDown;
		if(sliderUp==false)
		{
		 slideDown = new TranslateAnimation(0,0,0,-(sliderHeight-strapHandler.getHeight()));
		}
		else
			slideDown = new TranslateAnimation(0,0,0,(sliderHeight-strapHandler.getHeight()));
		if(sliderUp==false){
             // Initialize the animation with the new location
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -(sliderHeight-strapHandler.getHeight()));
			slide.setDuration(500);            
			slide.setFillAfter(false);  
			// Add the animation       
			sliderHolder.startAnimation(slide);

		slide.setAnimationListener(new AnimationListener() {

		    public void onAnimationStart(Animation arg0) {

		    }

		    public void onAnimationRepeat(Animation arg0) {

		    }

		    public void onAnimationEnd(Animation arg0) {
		    	
		    	// The margin reproduces the animation's end offset in layout, so the drawer does
		    	// not jump back once the animation is cleared.
		    	FrameLayout.LayoutParams head_params = (FrameLayout.LayoutParams)sliderHolder.getLayoutParams();
		    	sliderHolder.clearAnimation();
				if(sliderUp==false)
				{
				int sliderHeight = sliderHolder.getHeight();
				head_params.setMargins(0, -(sliderHeight-strapHandler.getHeight()) , 0, 0); 
				sliderHolder.setLayoutParams(head_params); 
				// sliderUp flips only here, when the animation ends. A call made while an
				// animation is still running sees the old state and starts in the same direction
				// again.
				sliderUp = true;
				}	
				else
				{
				FrameLayout.LayoutParams head_params2 = (FrameLayout.LayoutParams)sliderHolder.getLayoutParams();
				head_params2.setMargins(0, 0, 0, 0); 
				sliderHolder.setLayoutParams(head_params2);
				sliderUp = false;         
				}		
		    }
		});
		
	
		}
		else
	// If the slider is up, slide down
		{
		// Use a translate animation from 0,0 to the y one measured from the parent
		TranslateAnimation slide = new TranslateAnimation(0, 0, 0, sliderHeight-strapHandler.getHeight());
		slide.setDuration(500);            
		slide.setFillAfter(false);  
		// Add the animation       
		sliderHolder.startAnimation(slide);

	slide.setAnimationListener(new AnimationListener() {

	    public void onAnimationStart(Animation arg0) {

	    }

	    public void onAnimationRepeat(Animation arg0) {

	    }

	    public void onAnimationEnd(Animation arg0) {
	    	
			int sliderHeight = sliderHolder.getHeight();
			FrameLayout.LayoutParams head_params = (FrameLayout.LayoutParams)sliderHolder.getLayoutParams();
			sliderHolder.clearAnimation();
			if(sliderUp==false)
			{

			head_params.setMargins(0, -(sliderHeight-strapHandler.getHeight()) , 0, 0); 
			sliderHolder.setLayoutParams(head_params); 
			sliderUp = true;
			}	
			else
			{
			FrameLayout.LayoutParams head_params2 = (FrameLayout.LayoutParams)sliderHolder.getLayoutParams();
			head_params2.setMargins(0, 0, 0, 0); 
			sliderHolder.setLayoutParams(head_params2);
			sliderUp = false;         
			}
	    }
	});
 	}

 }
/**
 * Releases view drawables, stops GPS updates if a service is held and clears the tile cache.
 */
@Override
public void onDestroy() {
	super.onDestroy();
  unbindDrawables(findViewById(R.id.fl_map_activity));
 	if(gps!=null)
         		gps.stopUsingGPS();
         if(mapView!=null)
     		 mapView.getTileProvider().clearTileCache();
  	System.gc();
  	finish();
	}

/**
 * Exceptions while stopping GPS or clearing tiles are ignored, so onStop always completes.
 */
@Override
public void onStop(){
	super.onStop();
	
    try {
     	if(gps!=null)
         		gps.stopUsingGPS();
         if(mapView!=null)
     		 mapView.getTileProvider().clearTileCache();
        }
        catch(Exception ex)
        {
        }
	System.gc();

	}

/**
 * Works depth-first. It detaches each background drawable's callback, then removes a group's
 * children after they have been processed. view must not be null.
 */
private void unbindDrawables(View view) {
	   if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	   if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }

	}

/**
 * Restarts this activity with the same intent and no transition animations. finish is called
 * before startActivity relaunches it.
 */
public void reload() { //reloads activity
	Intent intent = getIntent();
	overridePendingTransition(0, 0);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	finish();

	overridePendingTransition(0, 0);
	startActivity(intent);

}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

/**
 * Converts availMem from bytes to whole MiB by integer division, so 157286400 bytes gives 150.
 */
public long getFreeMemory(){
	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    
	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	activityManager.getMemoryInfo(mi);
	long availableMegs = mi.availMem / 1048576L;
	return availableMegs;
}	

@Override
protected void onResume() {
	
	super.onResume();

}

/**
 * Opens a dialog that previews distance, time and tempo for the current stop. Choosing one sets
 * overviewMode, relabels the panel's texts and units, and refreshes the values through
 * updateOverview.
 */
public void setOverviewMode()
{
	final Dialog dialog = new Dialog(this);
	dialog.setContentView(R.layout.overview_select);
	dialog.setTitle("Wähle eine Darstellung");
	RelativeLayout distanceSelect = (RelativeLayout)dialog.findViewById(R.id.rl_tacho_overview_selector);
	RelativeLayout timeSelect = (RelativeLayout)dialog.findViewById(R.id.rl_time_overview_selector);
	RelativeLayout tempoSelect = (RelativeLayout)dialog.findViewById(R.id.rl_tempo_overview_selector);
	final TextView doneText = (TextView)findViewById(R.id.tv_done_text);
	final TextView doneValue = (TextView)findViewById(R.id.tv_overview_done);
	final TextView doneUnit = (TextView)findViewById(R.id.tv_done_unit);
	final TextView totalText = (TextView)findViewById(R.id.tv_total_text);
	final TextView totalValue = (TextView)findViewById(R.id.tv_overview_total);
	final TextView totalUnit = (TextView)findViewById(R.id.tv_total_unit);
	final TextView remainingText= (TextView)findViewById(R.id.tv_remaining_text);
	final TextView remainingValue = (TextView)findViewById(R.id.tv_overview_remaining);
	final TextView remainingUnit = (TextView)findViewById(R.id.tv_remaining_unit);
	TextView selectDistanceDone = (TextView)dialog.findViewById(R.id.tv_overview_done);
	TextView selectDistanceTotal = (TextView)dialog.findViewById(R.id.tv_overview_total);
	TextView selectDistanceRemaining = (TextView)dialog.findViewById(R.id.tv_overview_remaining);

	TextView selectTimeDone = (TextView)dialog.findViewById(R.id.tv_doneTime);
	TextView selectTimeTotal = (TextView)dialog.findViewById(R.id.tv_totalTime);
	TextView selectTimeRemaining = (TextView)dialog.findViewById(R.id.tv_remainingTime);

	TextView selectTempoAverage = (TextView)dialog.findViewById(R.id.tv_averageTempo);
	TextView selectTempoCurrent = (TextView)dialog.findViewById(R.id.tv_currentTempo);
	TextView selectTempoMax = (TextView)dialog.findViewById(R.id.tv_maxTempo);
	
	// findClosestPoint resets and possibly sets foundDistanceDone, which the remaining-distance
	// check below reads.
	GPSService.getDistanceDone();
	findClosestPoint(GPSService.deliverLocation());
	
	ImageView progressCircle = (ImageView) dialog.findViewById(R.id.iv_progress_filled_holder);
	
	
	selectDistanceDone.setText(df1.format(distanceAggregated[positionPOI]/1000));
	selectDistanceTotal.setText(df1.format(distanceAggregated[distanceAggregated.length - 1]/1000));
	
 double distanceTotal = distanceAggregated[distanceAggregated.length-1]/1000;
 double distanceDone2 = distanceAggregated[positionPOI]/1000;



 // Shows "- -" when the reference total distance minus the matched distance done is not positive.
 if((GPSService.referenceDistanceTotal  - foundDistanceDone)>0)
		selectDistanceRemaining.setText(df1.format(distanceTotal - distanceDone2));
 else
	selectDistanceRemaining.setText("- -");
		
  //display progessbar
		int progress = (int) Math.floor((distanceAggregated[positionPOI]/1000) /
					GPSService.referenceDistanceTotal * 100);
					
			if (progress < 0) 
				progress = 0;
			else if (progress > 100)
				progress = 100;	
			
			// The circle is drawn only when its view already has a width.
			if (progressCircle.getWidth() > 0) {
				progressCircle.setImageBitmap(TourMapHelper
						.drawProgessCircle(cxt, progressCircle, progress));
			}
			
			//display values
		selectDistanceDone.setText(df1.format(distanceAggregated[positionPOI]/1000));
		// Raising the total to the done value keeps the remaining distance from going negative.
		if(distanceTotal<distanceDone2)
			distanceTotal=distanceDone2;
		selectDistanceTotal.setText(df1.format(distanceTotal));
		selectDistanceRemaining.setText(df1.format(distanceTotal - distanceDone2));
			
		//get time done
		selectTimeDone.setText(df1.format((int)recordedTimeDone[positionPOI]/60)+":" + timeFormat.format(Math.round(recordedTimeDone[positionPOI]%60)));	    			
		// When no total time was recorded, GPSService's current hours and minutes are shown as the
		// total and the remaining time reads "- -".
		if(recordedTimeTotal>0)
		{
			int tempHoursTotal = (int)recordedTimeTotal/60;
			int tempMinutesTotal = (int)recordedTimeTotal%60;
			selectTimeTotal.setText(String.valueOf(tempHoursTotal)+":"+ timeFormat.format(tempMinutesTotal));
			float tempRemaining =recordedTimeTotal - recordedTimeDone[positionPOI];
			int tempHoursRemaining = (int)tempRemaining/60;
			int tempMinutesRemaining = (int)tempRemaining%60;
			selectTimeRemaining.setText(String.valueOf(tempHoursRemaining)+":"+ timeFormat.format(tempMinutesRemaining));
		}
		else
		{
			selectTimeTotal.setText(String.valueOf(GPSService.tempHours)+":"+timeFormat.format(GPSService.tempMinutes));
			selectTimeRemaining.setText("- -");

		}								
		//get tempo				
		float tempoAverage = recordedTempoAverage;
		float tempoCurrent = Math.round(recordedTempoCurrent[positionPOI]);
		float tempoMax = recordedTempoMax;
		
		// Tempo values are written only when positive; zero leaves the layout's default text.
		if(tempoAverage>0)
			selectTempoAverage.setText(String.valueOf(df1.format(tempoAverage)));
		if(tempoCurrent>0)
			selectTempoCurrent.setText(String.valueOf(df1.format(tempoCurrent)));
		if(tempoMax>0)
			selectTempoMax.setText(String.valueOf(df1.format(tempoMax)));
		
		
		//set onClickListeners
		
		distanceSelect.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View v) {
				// Each choice resets the three values to "- -" before updateOverview runs, so any
				// value updateOverview does not write, such as mode 0 beyond 1000 m, stays as the
				// placeholder.
				overviewMode=0;doneText.setText("Zurückgelegt");
				doneValue.setText("- -");
				doneUnit.setText("km");
				totalText.setText("Gesamt");;
				totalValue.setText("- -");
				totalUnit.setText("km");
				remainingText.setText("Verbleibend");
				remainingValue.setText("- -");
				remainingUnit.setText("km");
				updateOverview(positionPOI);
				
				dialog.dismiss();
			}
			
		});
		
		timeSelect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				overviewMode=1;
				doneText.setText("Vergangen");
				doneValue.setText("- -");
				doneUnit.setText("h");
				totalText.setText("Gesamt");;
				totalValue.setText("- -");
				totalUnit.setText("h");
				remainingText.setText("Verbleibend");
				remainingValue.setText("- -");
				remainingUnit.setText("h");
				updateOverview(positionPOI);
				dialog.dismiss();
			}
		});
		tempoSelect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				overviewMode=2;
				doneText.setText("Duchschnitt");
				doneValue.setText("- -");
				doneUnit.setText("km/h");
				totalText.setText("Aktuell");;
				totalValue.setText("- -");
				totalUnit.setText("km/h");
				remainingText.setText("Maximal");
				remainingValue.setText("- -");
				remainingUnit.setText("km/h");
				updateOverview(positionPOI);
				dialog.dismiss();
			}
		});
	
	
		dialog.show();
}

	 
 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
     MenuInflater inflater = getMenuInflater();
     inflater.inflate(R.menu.menu, menu);
     return true;
 }
 /**
  * Menu entries start other screens. Exit clears every activity above Main_Activity, passes the
  * "Exit me" extra, and finishes this one. The method always returns false.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
     // Handle item selection
	 
     switch (item.getItemId()) {
     case R.id.menu_karte:
			Intent map = new Intent(cxt,Main_Map_Activity.class);
			startActivity(map);
         break;
    case R.id.menu_guides:
   		 Intent guides = new Intent(cxt,Guides_Activity.class);
   		startActivity(guides);
        break;
     case R.id.menu_meinrother:
    	Intent myrother = new Intent(cxt,MyRother_Activity.class);
 		startActivity(myrother);
         break;
     case R.id.menu_exit:
   	Intent intent = new Intent(this, Main_Activity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("Exit me", true); 
		    startActivity(intent);
		    finish();
        break;
     }
     return false;
 }
 
 /**
  * Smooths heights with a three-point average and integer truncation. The first value uses itself
  * and the next two, and the last uses itself and the previous one. [100, 103, 106, 110] becomes
  * [103, 103, 106, 108]. With exactly two values, index 0 matches no branch and stays 0.
  */
 public int[] normalizeAlt(int[] originalAlt)
 {
	 
	int[] normalizedAlt = new int[originalAlt.length];
	
	
	for(int i = 0; i < originalAlt.length; i++)
	{
		if (i == 0 && originalAlt.length > 2)
		{
	      float temp = ((float) originalAlt[i] + originalAlt[i + 1] + originalAlt[i + 2]) / (float) 3;
	      normalizedAlt[i] = (int) temp;
	 	}
		else if (i > 0 && i < originalAlt.length - 1)
		{
	      float temp =  ((float) originalAlt[i] + originalAlt[i - 1] + originalAlt[i + 1]) / (float) 3;
	      normalizedAlt[i] = (int) temp;
		}
		else if (i == originalAlt.length - 1)
		{
	      float temp = ((float) originalAlt[i] + originalAlt[Math.max(i - 1, 0)]) / (float) 2;
	      normalizedAlt[i] = (int) temp;
		}
	}
	return normalizedAlt;
}
 	/**
 	 * UTF-8 must be supported by every Java platform, so the exception branch is not expected. If
 	 * it is ever reached, it is rethrown unchecked.
 	 */
 	public static String urlEncode(String s) {
 	  try {
 	    return  URLEncoder.encode(s, "UTF-8");
 	  } catch (UnsupportedEncodingException e) {
 	    throw new RuntimeException("URLEncoder.encode() failed for " + s);
 	  }
 	 
 	}
 	//getRestful class for tourRecording (POI): loads the recorded tour
	private class getRestful extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Only an OutOfMemoryError in doInBackground sets this to false; a load exception makes
		 * doInBackground return false without changing it.
		 */
		boolean success = true;
		 /**
		  * Shows a modal progress dialog while loading. Failures to show it are ignored, and the
		  * success path dismisses it at the end of onPostExecute.
		  */
		 protected void onPreExecute() {
			 try {
				progressDialog = ProgressDialog.show( RecordingMap_Activity.this, null, "Bitte warten...lade Kartendaten", true);
			} catch (Exception e) {
			}
		       
		    }
		 /**
		  * Runs on the UI thread once loading ends. On success it configures the map, derives the
		  * per-row arrays, builds all overlays, draws the whole-tour profile and zooms to the
		  * track. On false it shows a connection alert whose OK button closes the activity.
		  */
		 protected void onPostExecute(Boolean result) {

			anotherOverlayItemArray = new ArrayList<OverlayItem>();
            fotoOverlayItemArray = new ArrayList<OverlayItem>();
            if(result==true && result!=null){
            	
            		 try {
            			 	DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
                			if(dm.densityDpi>120 && dm.densityDpi>160 && dm.densityDpi>240)
                			{
                				int densityDpi = dm.densityDpi;
                			}
                		} catch (Exception e) {
                		}
                 
                   if(getFreeMemory()<50)
                   {
                   }
             	 
             	// The tile size scales with screen density: 256 times density 2.0 gives 512 px.
             	// Tiles are requested for zoom levels 2 to 18.
             	float scale = baseContext.getResources().getDisplayMetrics().density;
                 int newScale = (int)(256 * scale);
                 XYTileSource freemap = new XYTileSource("kmt", 2, 18, newScale, ".png", CustomTileSource.TILE_URL);
                 findViewById(R.id.ll_mapHolder);
                 LinearLayout.LayoutParams mapParams = new  LinearLayout.LayoutParams(
                         ViewGroup.LayoutParams.FILL_PARENT,
                         ViewGroup.LayoutParams.FILL_PARENT );
                 mapView = (MapView)findViewById(R.id.mapview);
                 mapView.setTileSource(freemap);
                 mapView.setBuiltInZoomControls(false);
                 mapView.setMultiTouchControls(true);

            	 //init the path overlay for the recorded track
                 
                 myPath = new PathOverlay(0xff3c8f9c, cxt);
                 Paint pPaint = myPath.getPaint();
                 pPaint.setStrokeWidth(7.5F);
                 myPath.setPaint(pPaint);   
              
             	// Counts rows since the last arrow was placed.
             	int c = 0;
             		
             	//start adding geopoints to path and show markers 
             		distanceAggregated = new float[coordXPath.length];
             		recordedTimeDone = new float[coordXPath.length];
             		recordedTempoCurrent = new float[coordXPath.length];
             		distanceDone = new float[coordXPath.length];
             		//photo marker
             		Bitmap mergedIcon = MergeBitmap.mergeBitmap(cxt,R.drawable.mapview_start_end, R.drawable.i216);
             		BitmapDrawable marker = new BitmapDrawable(getResources(), mergedIcon);
             		//waypoint marker
             		BitmapDrawable marker2 = new BitmapDrawable(BitmapFactory.decodeResource( getResources(),R.drawable.mapview_start_end ));
             		float[] calculatedDistance;
             		 if(coordXPath!=null)
             		        { 
	                    	for(int i =0; i<coordXPath.length; i++)
	                    	 {	

	                    		 Object tempObject = tourRecording.get(i).get(4);
	                    		 distanceDone[i] = Float.parseFloat(tempObject.toString());
	                    		 
	                    		 GeoPoint geoPath = new GeoPoint((int)(coordYPath[i]*1E6), (int)(coordXPath[i]*1E6) );
	                    	   	 myPath.addPoint(geoPath);	 
	                    	   	 // Row 0 gets zeros for the running values, and the tour totals
	                    	   	 // are read once from the last row's columns 7, 8 and 10.
	                    	   	 if(i==0)
	                    	   	 {
									distanceAggregated[0] = 0;
									recordedTimeDone[0] = 0;
									tempObject = tourRecording.get(tourRecording.size()-1).get(7);
									recordedTimeTotal = Float.parseFloat(tempObject.toString());
									tempObject = tourRecording.get(tourRecording.size()-1).get(8);
									recordedTempoAverage = Float.parseFloat(tempObject.toString());
									recordedTempoCurrent[0] = 0;
									tempObject = tourRecording.get(tourRecording.size()-1).get(10);
									recordedTempoMax = Float.parseFloat(tempObject.toString());
	                    	   	 }
	                    	   	 else
	                    	   	 {
	                    	   		calculatedDistance = new float[3];
	                    	   		// The first element of the result is the distance in metres
	                    	   		// from the previous row to this one, added to the running sum.
	                    	   		// Steps of 12.5 and 20 give 0, 12.5, 32.5.
	                    	   		Location.distanceBetween(Double.valueOf(coordYPath[i-1]), Double.valueOf(coordXPath[i-1]), Double.valueOf(coordYPath[i]), Double.valueOf(coordXPath[i]), calculatedDistance);
	                    	   		distanceAggregated[i] =  distanceAggregated[i-1] + calculatedDistance[0];
	                    	   		Object tempObject1 = tourRecording.get(i).get(6);
	                    	   		recordedTimeDone[i] = Float.parseFloat(tempObject1.toString());
	                    	   		tempObject1 = tourRecording.get(i).get(9);
		                    		 recordedTempoCurrent[i] = Float.parseFloat(tempObject1.toString());
	                    	   	 }
	                    	   	 
	                    	   	// substring(0, 3) needs a name of at least three characters. Names
	                    	   	// without "wp_" get the merged photo icon and the title "Foto",
	                    	   	// while waypoints get the plain marker and keep their name.
	                    	   	if(recordedPhotos[i]!=null && !recordedPhotos[i].equals("null")){
	  	                    		
	  	                    		String first = recordedPhotos[i].substring(0, 3);
	  	                    		if(!recordedPhotos[i].substring(0, 3).equals("wp_"))
	  	                    		{
	  		                    		OverlayItem olItem = new OverlayItem( "Foto", "Foto", new GeoPoint((int)(coordYPath[i]*1E6), (int)(coordXPath[i]*1E6)) );
	  		                    		olItem.setMarker(marker);
	  		                    		fotoOverlayItemArray.add(olItem);	    		
	  	                    		}
	  		                    	else
	  		                    	{
	  		                    		OverlayItem olItem = new OverlayItem( recordedPhotos[i], recordedPhotos[i], new GeoPoint((int)(coordYPath[i]*1E6), (int)(coordXPath[i]*1E6)) );
	  		                    		olItem.setMarker(marker2);
	  		                    		fotoOverlayItemArray.add(olItem);
	  		                    	}
	                    	   	
	                    		}
	                    	
	                    	    //arrow marker
	                    	    if(c==40)

	                    	   	{
	                    	   	if(i<coordXPath.length-10)
	                    	   	{
	                    	   		double tempLat = 0;
	                    	   		double tempLng = 0;
	                    	   		// The target is the average of rows i to i+9. Only the bearing
	                    	   		// from getArrowCoords is used, and the arrow sits on row i.
	                    	   		for(int counter =0; counter<10; counter++)
	                    	   		{
	                    	   			tempLat+=coordYPath[i+counter];
	                    	   			tempLng+=coordXPath[i+counter];
	                    	   		}
	                    	   		tempLat=tempLat/10;
	                    	   		tempLng=tempLng/10;
	                        	   	double[] directionMarker = getArrowCoords(coordXPath[i],coordYPath[i],tempLng,tempLat);
	                        	   	Bitmap rotatedArrow = rotateArrow((float) directionMarker[2]);
	                        	   	
	                    	   		OverlayItem olItem = new OverlayItem( "marker", "marker", new GeoPoint((int)(coordYPath[i]*1E6), (int)(coordXPath[i]*1E6)) );
	                    	   		BitmapDrawable newMarker = new BitmapDrawable(getResources(), rotatedArrow);
	                    	   		olItem.setMarker(newMarker);
	                    	   		anotherOverlayItemArray.add(olItem);	    		
	                    	   		c=0;
	                    	   	}
	                    	   	}
	                    	   c=c+1;
	                    	 }	
	                      //end for loop
             		        }		
                     
                 //draw the height profile of the whole tour
                 drawProfile(9999,0);
              //Set itemizedoverlays

                 anotherItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(cxt, fotoOverlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {


                         // Rebuilds the non-"null" names in row order, the same order and filter
                         // used for fotoOverlayItemArray, so output[index] is the tapped marker's
                         // name.
                         public boolean onItemSingleTapUp(int index, OverlayItem item) {
                         ArrayList<String> temp = new ArrayList<String>();
                          for(int i = 0; i< recordedPhotos.length;i++)
                          {
                         	if(!recordedPhotos[i].equals("null"))
                         	{
                         		temp.add(recordedPhotos[i]);
                         	}
                          }
                          String[] output = temp.toArray(new String[temp.size()]);
                         String imgFile = (String)output[index];
                         if(imgFile.equals("null") || imgFile == null)
                         {
                         	AlertDialog.Builder alertDialogBuilder;
 							alertDialogBuilder = new AlertDialog.Builder(cxt);
							alertDialogBuilder.setTitle("Wegpunkt");
							alertDialogBuilder.setMessage("Unbenannter Wegpunkt").setCancelable(false)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									});
							final AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
                         }
                          else{
                         	// Waypoints open a dialog with the text after "wp_". Photos open the
                         	// image screen with the file name passed as both extras.
                         	if(imgFile.subSequence(0,3).equals("wp_"))
                         	{
	                         	 AlertDialog.Builder alertDialogBuilder;
	 							alertDialogBuilder = new AlertDialog.Builder(cxt);
								alertDialogBuilder.setTitle("Wegpunkt");
								alertDialogBuilder.setMessage(imgFile.split("wp_")[1]).setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.cancel();
											}
										});
								final AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
                         	}
                         	else
                         	{
                                 Intent showSingleImage = new Intent(cxt,Single_Image_View_Activity.class);

								 showSingleImage.putExtra("imgFileName", (String)output[index]);
								 showSingleImage.putExtra("imgURL", (String)output[index]);
								 startActivity(showSingleImage);
								 overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                         	}
                         }
                                 
                             return true; // We 'handled' this event.
                         }
                         // Long presses are consumed without any action.
                         public boolean onItemLongPress(final int index, final OverlayItem item) {
                          
                             return true;
                         }
                 });
                 ItemizedIconOverlay<OverlayItem> anotherArrowItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(cxt, anotherOverlayItemArray, null);
                 mapView.getOverlays().remove(myPath);
                 mapView.getOverlays().remove(anotherItemizedIconOverlay);
                 mapView.getOverlays().remove(anotherArrowItemizedIconOverlay);
                 // Overlays draw in list order: the path first, then photo and waypoint markers,
                 // then the arrows on top.
                 mapView.getOverlays().add(myPath);
                 mapView.getOverlays().add(anotherItemizedIconOverlay);
                 mapView.getOverlays().add(anotherArrowItemizedIconOverlay);
                 mapView.invalidate(); 	
                 // The controller is assigned only here. The prev/next handlers use it, so they
                 // depend on this step having run.
                 mapController = mapView.getController();
                 mapView.setEnabled(true);
                
                 //display current found poi
                 if(currentPoiPosition>0)
                	 drawProfile(positionPOI, currentPoiPosition);
           // finalize gui-drawing
                    
                      if(success==false)
                      {
                    	  mapView.getTileProvider().clearTileCache();
                    	  System.gc();
                      
                      mapView.invalidate();
                      }
           //set boundingBox and zoomlevel
                 TourMapHelper.getRoutesBox(coordXPath,coordYPath);
                 resultBox = TourMapHelper.getBoundingBox(); 
                 if(resultBox!=null)
                 	mapView.zoomToBoundingBox(resultBox);
                 int zoomLevel = mapView.getZoomLevel();
                 // Zoom is capped at 18, the highest level the tile source serves.
                 if(zoomLevel>18)
                 {
                 	mapController.setZoom(18);
                 	mapView.invalidate();
                 }
             // Dismissing the dialog and filling the overview for row 0 share one try, so a
             // failure in either is ignored.
             try {
					progressDialog.dismiss();
					updateOverview(0);
				} catch (Exception e) {
				}

              //finish task
            }  // result was true 
            
              else
              {
            	//show alertDialog
      			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);

       		 // set title
       		 alertDialogBuilder.setTitle("Information");
       		 // set dialog message    
	           alertDialogBuilder
       		 .setMessage( "Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.")
       		 .setCancelable(false)
       		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
       		 // Confirming the alert closes the activity.
       		 public void onClick(DialogInterface dialog,int id) {
       			 dialog.cancel();
       			 finish();
       			}
       		  });
      			
           // create alert dialog
           AlertDialog alertDialog = alertDialogBuilder.create();

           // show it
           alertDialog.show();
          		  
              }
             
		    }

		/**
		 * Loads the rows through RecordingHelper. A load exception makes it return false, so no
		 * arrays are built. Each row is parsed on its own; a parse failure is logged and leaves
		 * that row's default values.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			            try{
			            	
			            tourRecording = RecordingHelper.loadTourRecording(recordedTourName, RecordingMap_Activity.this);
												
							}
							catch(Exception ex)
							{
								//recording could not be loaded
								return false;
							}
			            
				try{
	            	if(tourRecording!=null)
	            	{
		            coordXPath = new double[tourRecording.size()];
		            coordYPath = new double[tourRecording.size()];
		            coordsZ = new int[tourRecording.size()];
		            recordedPhotos = new String[tourRecording.size()];
		            //get data
		        	for(int i=0; i<tourRecording.size(); i++)
				       {	                		
		        		try{
			        		String temp = String.valueOf(tourRecording.get(i).get(0));
			        		coordXPath[i] = Double.parseDouble( temp);
			        		
			        		temp = String.valueOf(tourRecording.get(i).get(1));
			        		coordYPath[i] = Double.parseDouble( temp);
			        		
			        		temp = String.valueOf(tourRecording.get(i).get(2));
			        		coordsZ[i] = (int)Double.parseDouble(temp);
			        		
			        		recordedPhotos[i] = String.valueOf(tourRecording.get(i).get(3));
			        		// Named rows become stops. Waypoint names come from splitting on "_"
			        		// and taking the second piece, so "wp_Hut" gives "Hut" and
			        		// "wp_Old_Mill" gives "Old".
			        		if(!recordedPhotos[i].equalsIgnoreCase("null"))
			     	   		{
			        			sortedPois.add(i);
			        			if(!recordedPhotos[i].substring(0, 3).equalsIgnoreCase("wp_"))
			        				sortedPoiNames.add("Foto");
			        			else
			        				sortedPoiNames.add(recordedPhotos[i].split("_")[1]);
			     	   		}
			        		else
			        		{
			     	   			// The first and last rows become stops even without a photo, so
			     	   			// the list starts at row 0 and ends at the last row.
			     	   			if(i==0)
			     	   			{
			     	   				sortedPois.add(0);
			     	   				sortedPoiNames.add("Start");
			     	   			}
			     	   			else if(i==tourRecording.size()-1)
			     	   			{
			     	   				sortedPois.add(tourRecording.size()-1);
			     	   				sortedPoiNames.add("Ende");
			     	   			}
			        		}
		        		}
		        	catch(Exception e){
					e.printStackTrace();}
		        	
				       }
		        	// Smoothing runs only after every height has been parsed, because each value
		        	// depends on its neighbours.
		        	coordsZ = normalizeAlt(coordsZ);
		        	// Touch gestures and clicks on the strap both toggle the drawer through
		        	// makeSlide.
		        	strapHandler.setOnTouchListener(gestureListener);
			    	strapHandler.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {
			                	makeSlide();
			            }
			        });
		        
	            	}

	success = true;
		        } catch (OutOfMemoryError e) {
		            success = false;
		           	// On memory exhaustion the task reports failure and closes the activity.
		           	finish();
		        } 
			
			return success;
		    }
		} //end inner getRestful
		
	/**
	 * Publishes recordedTourID through UploadTourHelper in the background. Failures are ignored
	 * and the result is always null.
	 */
	private class publishTourTask extends AsyncTask<String, Integer, String> { 
		String user = null;
		
		protected void onPostExecute(String result) { 				
			super.onPostExecute(result);
		} 
		
		protected String doInBackground(String... sUrl) { 
		    
		    try {
				UploadTourHelper.publishRecordedTour(recordedTourID, cxt);
			} catch (Exception e) {
	
			}
		    return null;
		} 
		
		protected void onPreExecute() {
			super.onPreExecute();
		}               
	}//end inner publishTourTask
			
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	            // Flings with more than 250 px of horizontal travel are rejected. An up or down
	            // fling of more than 120 px at over 200 px/s toggles the drawer; since makeSlide
	            // toggles, the direction does not choose the end state. The method always returns
	            // false.
	            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            // upward swipe
	            if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	            	makeSlide();
	            }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	            	// downward swipe
		          	makeSlide();
	            }
	        } catch (Exception e) {
	            // nothing
	        }
	        return false;
	    }

	}
	
	/**
	 * Scans every row and keeps the nearest one whose distance to sendLat and sendLng is strictly
	 * above 0 and under 750 m. It stores that distance with the row's column 4 distance done and
	 * column 6 time done.
	 */
	public void findClosestPoint(Location userLocation)
	{
		ArrayList<ArrayList<String>> referenceTour = RecordingMap_Activity.this.tourRecording;
		double  distanceNew = 9999999;
		float[] calculatedDistance;
		foundDistance=0;
		foundDistanceDone = 0;
		foundTimeDone = 0;
		if(userLocation!=null)
		{
			sendLat = userLocation.getLatitude();
			sendLng = userLocation.getLongitude();
		}
	
	   	for(int c = 0; c<referenceTour.size(); c++)
		   	{			
	   		Object tempObject = referenceTour.get(c).get(0);
	    	Object tempObject2 = referenceTour.get(c).get(1);
    		Object tempDistDone = referenceTour.get(c).get(4);
    		Object tempTimeDone = referenceTour.get(c).get(6);
// convert to string
            String latString = tempObject.toString();
            String lngString = tempObject2.toString();
            String distDoneString = tempDistDone.toString();
            String timeDoneString = tempTimeDone.toString();
        	calculatedDistance = new float[3];
			// Column 1 is passed as the latitude and column 0 as the longitude, matching how the
			// path arrays are used.
			Location.distanceBetween( Double.valueOf(lngString), Double.valueOf(latString), sendLat, sendLng, calculatedDistance);     
		   	if(calculatedDistance[0]<distanceNew && calculatedDistance[0]>0)
		   	{
		   		// A row at exactly 0 m is skipped by the check above, and rows at 750 m or more
		   		// never qualify.
		   		if(calculatedDistance[0]<750)
		   		{
		   		distanceNew = calculatedDistance[0];
		   		foundDistance = distanceNew;
		   		foundDistanceDone = Double.parseDouble(distDoneString);
		   		foundTimeDone = Float.parseFloat(timeDoneString);
		   		}
		   		
		   	}
		   	
		   	}
		
	}

}
