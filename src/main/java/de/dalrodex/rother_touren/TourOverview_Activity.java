/*
 * Shows one tour's details. getRestful fetches the tour's content blocks and image list from a web
 * service in the background. It then builds tourText and tourImageKey, and its UI step adds the
 * summary row and the HTML WebView to the layout. getRestful also starts getFirstImage and
 * getImage, which fill the shared bitmaps list; MyPagerAdapter and makePhoto read that list to
 * draw framed pages in a ViewPager. The bookmark button opens a dialog backed by JSON-array
 * strings in the default SharedPreferences, and it runs setBookmark, downloadTour or deleteTour.
 * The tour data arrives as Intent extras, and the 'tour' string array is read by fixed index
 * positions.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourOverview_Activity extends Activity {
	/**
	 * Handle of the getRestful task, kept so the back button, onDestroy and a gallery tap can
	 * cancel it.
	 */
	AsyncTask restfulTask;
	/**
	 * Assigned getFirstImage and then at once getImage in getRestful, so after that step it holds
	 * the getImage task.
	 */
	AsyncTask imageTask;
	/**
	 * Set when a download is started from the bookmark dialog.
	 */
	AsyncTask downloadTask;
	/**
	 * Adapter installed by getFirstImage; getImage installs a local adapter of its own rather than
	 * this field.
	 */
	MyPagerAdapter adapter;
	/**
	 * Pager taken from mContainer in getFirstImage; the gallery tap in MyPagerAdapter does nothing
	 * while this is still null.
	 */
	ViewPager pager;
	private Context cxt;
	private boolean newBitmapAdded;
	/**
	 * Tour attributes from the 'tour' extra. The detail row reads index 6 (divided by 1000 and
	 * shown as km), 7 (seconds), 8 (a height rounded to tens), 9 and 11, and also 12 when the
	 * array is long enough.
	 */
	private String[] tour;
	/**
	 * Formatted duration such as '1:30h ', computed when the detail row is built and passed to the
	 * map screen.
	 */
	String tourDuration;
	WebView tourWebView;
	WebViewClient mWebClient;
	private String guideImageCaption[];
	/**
	 * HTML assembled from the content blocks in getRestful's background step, then loaded into
	 * tourWebView on the UI thread.
	 */
	private String tourText;
	/**
	 * Downloaded photos in page order. getFirstImage inserts the first key's photo at index 0 and
	 * getImage appends the rest, both from background threads, while makePhoto reads the list on
	 * the UI thread.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Image keys in the order the service lists them. Blocks lacking 'imagekey' leave a null slot
	 * that both loaders skip, and makePhoto uses the length to decide on the next-page arrow.
	 */
	private String[] tourImageKey;
	private String tourName;
	private String guideName;
	private String guideID;
	private String tourID;
	/**
	 * True selects the unfiltered route request and lets the map button open the map; false adds a
	 * public-status filter and makes the map button show a purchase prompt.
	 */
	private boolean fullTourInfo = false;
	/**
	 * Start coordinates from the extras, where getDouble yields 0.0 for a missing key; they go to
	 * the map screen and into bookmarks.
	 */
	private Double tourStartX;
	private Double tourStartY;
	/**
	 * Shared by getRestful, downloadTour and deleteTour; each onPreExecute replaces it, so only
	 * the latest dialog is reachable for dismissal.
	 */
	ProgressDialog progressDialog;
	/**
	 * Rebuilt by each makePhoto call at the arrow size chosen for that photo.
	 */
	Bitmap indicatorNext;
	Bitmap indicatorPrev;
	/**
	 * Container whose ViewPager shows the photo pages.
	 */
	PagerContainer mContainer;
	/**
	 * Guide purchase data, passed unchanged to GuideDescription_Activity from the map button's
	 * prompt.
	 */
	String numberTours;
	String author;
	String storeID;
	String price;
	String currency;
	
	/**
	 * Wires the link handler and the buttons, reads the tour from the extras and starts
	 * getRestful. Everything that depends on downloaded content happens later, in getRestful's
	 * onPostExecute.
	 */
	public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView adds content, otherwise the
	// framework throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.tour_overview);
	indicatorNext = null;
	indicatorPrev = null;
	mContainer = (PagerContainer) findViewById(R.id.pager_container);
	cxt = this;
	mWebClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) { 
            	MailTo mt = MailTo.parse(url);
            	Intent i = newEmailIntent(TourOverview_Activity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            	startActivity(i);
            	view.reload();
            } else if (url.startsWith("tel:")) {
            	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);                	
            } else if (url != null && url.startsWith("www.")) {
            	view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    };
    // Created in code and added to the holder layout only once content has loaded; JavaScript is
    // enabled for the loaded HTML.
    tourWebView = new WebView(this);
	tourWebView.setWebViewClient(mWebClient);    
	tourWebView.getSettings().setJavaScriptEnabled(true);	
	tourWebView.requestFocus(View.FOCUS_DOWN);	
	Button btnBack = (Button)findViewById(R.id.btn_back_info);
	btnBack.setOnClickListener(new OnClickListener() {			
		@Override
		public void onClick(View v) {
			unbindDrawables(findViewById(R.id.rl_tour_overview_activity));			
			// Cancelling before finish means a cancelled AsyncTask delivers onCancelled instead of
			// onPostExecute, so no late result reaches this closing screen.
			if(restfulTask != null){
				restfulTask.cancel(true);
			}
			if(imageTask != null){
				imageTask.cancel(true);
			}
			// Drops the photo pages from the container before leaving.
			mContainer.removeAllViews();
	        System.gc();
			finish();
		}
	});
	
	final ImageView btn_bookmark = (ImageView)findViewById(R.id.btn_tourOverview_bookmark);	    
	btn_bookmark.setOnClickListener(new OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Disabled while the dialog is open so repeated taps cannot open more dialogs; the
			// dialog's buttons re-enable it when they close it.
			btn_bookmark.setEnabled(false);;
			final Dialog dialog = new Dialog(TourOverview_Activity.this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.bookmark_dialog);
			RelativeLayout btnBookmark = (RelativeLayout)dialog.findViewById(R.id.rl_dialog_bookmark_set);
			RelativeLayout btnLoadTour = (RelativeLayout)dialog.findViewById(R.id.rl_dialog_load_tour);			
			RelativeLayout btnCancel = (RelativeLayout)dialog.findViewById(R.id.rl_dialog_bookmark_cancel);			
			// Bookmarked and downloaded tour IDs are stored as JSON array strings, and an empty
			// string means none are stored yet.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
			String bookmarksTourIDString = prefs.getString("bookmarksTourID", "");
			String downloadedToursString = prefs.getString("downloadedTours", "");			
			ArrayList<String> bookmarksTourID = new ArrayList<String>();
			ArrayList<String> downloadedTours = new ArrayList<String>();
			// The set-bookmark entry is hidden when this tour ID is already bookmarked, so it
			// cannot be added twice from this dialog.
			if(bookmarksTourIDString.length() > 0){
				JSONArray bookmarksTourIDJSON = null;
				  try {
					  bookmarksTourIDJSON = new JSONArray(bookmarksTourIDString);
				  } catch (JSONException e1) {
						e1.printStackTrace();
				  }
				  try{
					  for(int c = 0; c < bookmarksTourIDJSON.length(); c++){
						  bookmarksTourID.add(bookmarksTourIDJSON.getString(c));
					  }
				  }catch(JSONException e){
					  e.printStackTrace();
				  }	
				  if(bookmarksTourID.contains(tourID)){
					  btnBookmark.setVisibility(View.GONE);
				  }
				  else{
					  btnBookmark.setVisibility(View.VISIBLE);
				  }
			}
			else{
				btnBookmark.setVisibility(View.VISIBLE);
			}
			btnBookmark.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The bookmark is written in the background while the confirmation shows at
					// once; its OK button closes both the alert and the bookmark dialog.
					new setBookmark().execute();
					  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
					  alertDialogBuilder.setTitle("Tour gemerkt");
					  alertDialogBuilder
						.setMessage("Die Tour wurde gemerkt. Gemerkte Touren findest Du in Deinem 'Album' unter 'Mein Verlag'")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface alertdialog,int id) {
							  btn_bookmark.setEnabled(true);
							  alertdialog.cancel();
							  dialog.dismiss();
						  }
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
				}
			});				
			// Whether this tour ID is in the downloaded list decides whether the second entry
			// deletes or downloads the tour.
			if(downloadedToursString.length() > 0){
				JSONArray downloadedToursJSON = null;
				  try {
					  downloadedToursJSON = new JSONArray(downloadedToursString);
				  } catch (JSONException e) {
						e.printStackTrace();
				  }
				  try{
					  for(int c = 0; c < downloadedToursJSON.length(); c++){
						  downloadedTours.add(downloadedToursJSON.getString(c));
					  }
				  }catch(JSONException e){
					  e.printStackTrace();
				}
			}
			if(downloadedTours != null && downloadedTours.contains(tourID)){
				TextView loadTourText = (TextView)dialog.findViewById(R.id.tv_dialog_load_tour);
				// Relabels the second entry as the delete action.
				loadTourText.setText("Tour löschen");
				btnLoadTour.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// deleteTour removes the tour's data in the background and then rewrites
						// the preference list without this ID.
						new deleteTour().execute();
						dialog.dismiss();
						btn_bookmark.setEnabled(true);
					}
				});
			}
			else{
				btnLoadTour.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						  // Confirmation before downloading. The positive button slot holds the
						  // cancel action and the negative slot holds the download action.
						  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
						  alertDialogBuilder.setTitle("Hinweis");
						  alertDialogBuilder
							.setMessage("Nach dem Download stehen Ihnen die Karten und Tourinformationen auch ohne Internetverbindung zur Verfügung.\n\nStellen Sie sicher, dass mindestens 30 MBytes SD-Karten oder Telefonspeicher frei sind")
							.setCancelable(false)
							.setPositiveButton("Abbrechen",new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface alertdialog,int id) {
								  alertdialog.cancel();
								  dialog.dismiss(); 
								  btn_bookmark.setEnabled(true);
							  }
							})
							.setNegativeButton("Herunterladen",new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface alertdialog,int id) {
								  // A value below 1 counts as no connection. Only an info alert is
								  // shown and the bookmark dialog stays open.
								  int connectionState = TilepackDownloader.checkConnection(cxt);							  
								  if(connectionState < 1){
									  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
									  alertDialogBuilder.setTitle("Internetverbindung notwendig");
									  alertDialogBuilder
										.setMessage("Keine Internetverbindung verfügbar. Bitte überprüfe Deine Einstellungen")
										.setCancelable(false)
										.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog,int id) {
											  dialog.cancel();											  											  
										  }
										});
									  AlertDialog alertDialog = alertDialogBuilder.create();
									  alertDialog.show();
								  }
								  else{								
									  // The ID is saved as downloaded when the task starts, not
									  // when it finishes, so from then on the dialog offers delete
									  // for this tour.
									  downloadTask = new downloadTour().execute();
									  downloadedTours.add(tourID);
									  SharedPreferences.Editor spe = prefs.edit();
									  JSONArray jsArray = new JSONArray(downloadedTours);
									  spe.putString("downloadedTours", jsArray.toString());
									  spe.commit();
									  alertdialog.cancel();
									  dialog.dismiss();
									  btn_bookmark.setEnabled(true);
								  }									  
							  }
							});
						  AlertDialog alertDialog = alertDialogBuilder.create();
						  alertDialog.show();						  
					  }
				});
			}
			btnCancel.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					btn_bookmark.setEnabled(true);
					dialog.dismiss();
				}
			});				
			dialog.show();
		}
		});
				
	// Without extras no request starts and the screen stays empty.
	Bundle extras = getIntent().getExtras();
	if (extras != null){
		guideName = extras.getString("guideName");
		guideID = extras.getString("guideID");
		tour = extras.getStringArray("tour");
		tourID = extras.getString("tourID");
		tourName = extras.getString("tourName");
		tourStartX = extras.getDouble("tourStartX");
		tourStartY = extras.getDouble("tourStartY");
		fullTourInfo = extras.getBoolean("fullTourInfo");
		numberTours= extras.getString("numberTours");
		author = extras.getString("author");
		storeID = extras.getString("storeID");
		price = extras.getString("price");
		currency = extras.getString("currency");			
		
		// Both requests fetch the same route's rich content; the one for a tour without full info
		// adds a public-status filter.
		if(tourID != null && fullTourInfo == false){
			this.restfulTask = (AsyncTask<String, Integer, JSONArray>) new getRestful().execute("http://www.tourservice.example/service/v005/routes/"+tourID+"/richcontent?status=PUBLIC");
		}
		else if(tourID != null && fullTourInfo == true){
			this.restfulTask = (AsyncTask<String, Integer, JSONArray>) new getRestful().execute("http://www.tourservice.example/service/v005/routes/"+tourID+"/richcontent");
		}
	}
}

/**
 * Builds an ACTION_SEND intent from the parsed mailto parts. The message/rfc822 type makes mail
 * apps the matching handlers, and CC is added only when it is non-null.
 */
Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    if (cc != null) {
        intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
    }
    intent.setType("message/rfc822");
    return intent;
}

/**
 * Cancels the content and image tasks so their results are not delivered to the destroyed
 * activity.
 */
@Override
public void onDestroy(){
	super.onDestroy(); 
	if(restfulTask != null){
		restfulTask.cancel(true);
	}
	if(imageTask != null){
		imageTask.cancel(true);
	}				
	System.gc();
}

@Override
protected void onPause(){
	super.onPause();
	System.gc();
}
	
private void unbindDrawables(View view) {		
}

/**
 * Draws the page bitmap for the photo at position: a grey canvas 30 px wider and 60 px taller than
 * the photo (80 px taller above 240 px), the stretched frame, the photo at (15, 30), and arrows
 * below it. Example: a 320x460 photo gives a 350x540 page with 10x16 arrows at y 496, previous at
 * x 140 and next at x 210. A 320x240 photo gives a 350x300 page with 5x8 arrows at y 274.
 */
private Bitmap makePhoto(int position){
	int extraHeight = 0;
	double extraIndicatorSize = 1;
	int extraIndicatorBottom = 0;	
	// Photos taller than 240 px get a deeper bottom margin, arrows of double size and arrows
	// raised by 18 px.
	if(bitmaps.get(position).getHeight() > 240){
		extraHeight = 20;
		extraIndicatorSize = 2.0;
		extraIndicatorBottom = 18;
	}
	Bitmap bmOverlay = Bitmap.createBitmap(bitmaps.get(position).getWidth()+30, bitmaps.get(position).getHeight()+60+extraHeight, Bitmap.Config.RGB_565);	
	Bitmap backgroundTmp = BitmapFactory.decodeResource(getResources(),R.drawable.imageframe_cropped);
	Bitmap indicatorNextTmp = BitmapFactory.decodeResource(getResources(),R.drawable.infopanel_segmentnext);	
	indicatorNext = Bitmap.createScaledBitmap(indicatorNextTmp, (int)Math.floor(5*extraIndicatorSize), (int)Math.floor(8*extraIndicatorSize), false);
	Bitmap indicatorPrevTmp = BitmapFactory.decodeResource(getResources(),R.drawable.infopanel_segmentprevious);	
	indicatorPrev = Bitmap.createScaledBitmap(indicatorPrevTmp, (int)Math.floor(5*extraIndicatorSize), (int)Math.floor(8*extraIndicatorSize), false);	
	Bitmap background = Bitmap.createScaledBitmap(backgroundTmp, bmOverlay.getWidth(), bmOverlay.getHeight(), false);
	Bitmap scaledImage = Bitmap.createScaledBitmap(bitmaps.get(position), bitmaps.get(position).getWidth(), bitmaps.get(position).getHeight(), false);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawRGB(204, 204, 204);
	canvas.drawBitmap(background, 0, 0, null);
	canvas.drawBitmap(scaledImage, 15, 30, null);
	// The first page gets no previous arrow.
	if(position > 0){
		canvas.drawBitmap(indicatorPrev, bmOverlay.getWidth()/2-35, bmOverlay.getHeight()-26-extraIndicatorBottom, null);
	}
	// The next arrow depends on the count of image keys, not on how many bitmaps have loaded so
	// far.
	if(position < tourImageKey.length-1){
		canvas.drawBitmap(indicatorNext, bmOverlay.getWidth()/2+35, bmOverlay.getHeight()-26-extraIndicatorBottom, null);
	}
	System.gc();
	return bmOverlay;
}

/**
 * Inflates the shared app menu with its four navigation entries.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    return true;
}

/**
 * Opens the map, guides or personal-area screen for the matching item. Exit starts Main_Activity
 * with CLEAR_TOP and an 'Exit me' extra, then finishes this screen. Every item returns false.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {		
	case R.id.menu_karte:
		Intent map = new Intent(cxt, Main_Map_Activity.class);
		startActivity(map);
	break;
	case R.id.menu_guides:
		Intent guides = new Intent(cxt, Guides_Activity.class);		
		startActivity(guides);
	break;
	case R.id.menu_meinrother:
		Intent myrother = new Intent(cxt, MyRother_Activity.class);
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
 * Runs DownloadGuideHelper.getAllToursWithMap for this guide and tour behind a modal progress
 * dialog. Afterwards it dismisses that dialog and shows the success message; the background result
 * is always null.
 */
private  class downloadTour extends AsyncTask<String, Integer, Bitmap> {

	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(TourOverview_Activity.this,null, "speichere Tour", true);					
	}

	protected void onPostExecute(Bitmap bmp) {					
		progressDialog.dismiss();					
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
		  alertDialogBuilder.setTitle("Tour heruntergeladen");
		  alertDialogBuilder
			.setMessage("Die Daten zur Tour wurden erfolgreich heruntergeladen.")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {
				  dialog.cancel();
			  }
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();			
	}

	protected Bitmap doInBackground(String... params) {
		DownloadGuideHelper.getAllToursWithMap(cxt, guideID, tourID);			
		return null;
	}
}

/**
 * Calls DownloadGuideHelper.deleteTour in the background and ignores any exception from it. Then,
 * on the UI thread, it removes tourID from the downloadedTours preference.
 */
private  class deleteTour extends AsyncTask<String, Integer, Bitmap> {

	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(TourOverview_Activity.this,null, "lösche Tour", true);		
	}

	protected void onPostExecute(Bitmap bmp) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String downloadedToursString = prefs.getString("downloadedTours", "");			
		ArrayList<String> downloadedTours = new ArrayList<String>();
		
		if(downloadedToursString != null && downloadedToursString.length() > 0){
			JSONArray bookmarksDownloadedToursJSON = null;
			  try {
				  bookmarksDownloadedToursJSON = new JSONArray(downloadedToursString);
			  } catch (JSONException e1) {
					e1.printStackTrace();
			  }
			  try{
				  for(int c = 0; c < bookmarksDownloadedToursJSON.length(); c++){
					  String temp = bookmarksDownloadedToursJSON.getString(c);
					  // Keeps every other ID; all entries equal to this tour are dropped,
					  // duplicates included.
					  if(!temp.equals(tourID)){
						  downloadedTours.add(temp);
					  }
				  }
			  }catch(JSONException e){
				  e.printStackTrace();
			  }				  
			  SharedPreferences.Editor spe = prefs.edit();				  
			  JSONArray jsArray = new JSONArray(downloadedTours);
			  spe.putString("downloadedTours", jsArray.toString());
			  spe.commit();				  
			  progressDialog.dismiss();
		}
	}

	protected Bitmap doInBackground(String... params) {
		try{
			DownloadGuideHelper.deleteTour(guideID, tourID, cxt);				
		}
		catch(Exception e){
			
		}
		return null;
	}
}
	
/**
 * Appends the current tour to seven parallel preference arrays (ID, tour name, guide name, guide
 * ID, start X, start Y, full flag) that share one index per bookmark. It also posts the bookmark
 * to the service under the name 'guideName;tourName'. All of the work happens in doInBackground.
 */
private class setBookmark extends AsyncTask<String, Integer, Bitmap> {

	protected void onPreExecute() {	
	}

	protected void onPostExecute(Bitmap bmp) {
	}

	protected Bitmap doInBackground(String... params) {
	    ArrayList<String> bookmarksTourID = new ArrayList<String>();
	    ArrayList<String> bookmarksTourName = new ArrayList<String>();
	    ArrayList<String> bookmarksGuideName = new ArrayList<String>();
	    ArrayList<String> bookmarksGuideID = new ArrayList<String>();
	    ArrayList<String> bookmarksTourStartX = new ArrayList<String>();
	    ArrayList<String> bookmarksTourStartY = new ArrayList<String>();
	    ArrayList<String> bookmarksFullTour = new ArrayList<String>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		String bookmarksTourIDString = prefs.getString("bookmarksTourID", null);
		String bookmarksTourNameString = prefs.getString("bookmarksTourName", null);
		String bookmarksGuideNameString = prefs.getString("bookmarksGuideName", null);
		String bookmarksGuideIDString = prefs.getString("bookmarksGuideID", null);
		String bookmarksTourStartXString = prefs.getString("bookmarksTourStartX", null);
		String bookmarksTourStartYString = prefs.getString("bookmarksTourStartY", null);
		String bookmarksFullTourString= prefs.getString("bookmarksFullTour", null);
		JSONArray bookmarksTourIDJSON = null;
		JSONArray bookmarksTourNameJSON = null;
		JSONArray bookmarksTourGuideNameJSON = null;
		JSONArray bookmarksGuideIDJSON = null;
		JSONArray bookmarksTourStartXJSON = null;
		JSONArray bookmarksTourStartYJSON = null;
		JSONArray bookmarksFullTourJSON = null;
			
		  // With no stored ID array the lists start empty. Otherwise all seven arrays are read at
		  // the same index, and a shorter array throws JSONException at its end, which stops the
		  // copy there.
		  if(bookmarksTourIDString != null){
			  try {
				  bookmarksTourIDJSON = new JSONArray(bookmarksTourIDString);
				  bookmarksTourNameJSON = new JSONArray(bookmarksTourNameString);
				  bookmarksTourGuideNameJSON = new JSONArray(bookmarksGuideNameString);
				  bookmarksGuideIDJSON = new JSONArray(bookmarksGuideIDString);
				  bookmarksTourStartXJSON = new JSONArray(bookmarksTourStartXString);
				  bookmarksTourStartYJSON = new JSONArray(bookmarksTourStartYString);
				  bookmarksFullTourJSON = new JSONArray(bookmarksFullTourString);
			  } catch (JSONException e) {
					e.printStackTrace();
			  }
			  try{
				  for(int c = 0; c < bookmarksTourIDJSON.length(); c++){
					  bookmarksTourID.add(bookmarksTourIDJSON.getString(c));
					  bookmarksTourName.add(bookmarksTourNameJSON.getString(c));
					  bookmarksGuideName.add(bookmarksTourGuideNameJSON.getString(c));
					  bookmarksGuideID.add(bookmarksGuideIDJSON.getString(c));
					  bookmarksTourStartX.add(bookmarksTourStartXJSON.getString(c));
					  bookmarksTourStartY.add(bookmarksTourStartYJSON.getString(c));
					  bookmarksFullTour.add(bookmarksFullTourJSON.getString(c));
				  }
			  }catch(JSONException e){
				  e.printStackTrace();
			  }	
		  }
		HashMap<String,String> mMap = new HashMap<String,String>();
	    mMap.put("routeId",tourID);
	    String bookmarkName = guideName+";"+tourName;
	    // The server call runs before the local lists are extended and saved.
	    RestClientPut.doPostBookmark(cxt, "http://www.tourservice.example/service/v005/bookmarks/list/", tourID, bookmarkName);		     
		SharedPreferences.Editor spe = prefs.edit();
		ArrayList<String> test = new ArrayList<String>();
		bookmarksTourID.add(tourID);
	    bookmarksTourName.add(tourName);
	    bookmarksGuideName.add(guideName);
	    bookmarksGuideID.add(guideID);
	    // Coordinates and the flag are stored as strings, for example '47.5' and 'true'.
	    bookmarksTourStartX.add(String.valueOf(tourStartX));
	    bookmarksTourStartY.add(String.valueOf(tourStartY));
	    bookmarksFullTour.add(String.valueOf(fullTourInfo));
		JSONArray jsArray = new JSONArray(bookmarksTourID);
		spe.putString("bookmarksTourID", jsArray.toString());
		JSONArray jsArray1 = new JSONArray(bookmarksTourName);
		spe.putString("bookmarksTourName", jsArray1.toString());
		JSONArray jsArray2 = new JSONArray(bookmarksGuideName);
		spe.putString("bookmarksGuideName", jsArray2.toString());
		JSONArray jsArray3 = new JSONArray(bookmarksGuideID);
		spe.putString("bookmarksGuideID", jsArray3.toString());
		JSONArray jsArray4 = new JSONArray(bookmarksTourStartX);
		spe.putString("bookmarksTourStartX", jsArray4.toString());		
		JSONArray jsArray5 = new JSONArray(bookmarksTourStartY);
		spe.putString("bookmarksTourStartY", jsArray5.toString());				
		JSONArray jsArray6 = new JSONArray(bookmarksFullTour);
		spe.putString("bookmarksFullTour", jsArray6.toString());			
		// commit writes synchronously, and here it runs on the background thread.
		spe.commit();
		return null;
	}
}		
	
/**
 * Fetches the content blocks and then the image list, builds tourText and tourImageKey, starts the
 * photo loaders and, on the UI thread, builds the detail views. A null result from either request
 * ends in a dialog that closes the screen.
 */
private class getRestful extends AsyncTask<String, Integer, JSONArray> {
	    protected void onPreExecute() {
	    	 progressDialog = ProgressDialog.show(TourOverview_Activity.this,null, "lade", true); //show a loading spinner while the code runs in the background
	    }

	    /**
	     * Runs on the UI thread after the background fetch; it always dismisses the loading dialog
	     * first.
	     */
	    @Override
	    protected void onPostExecute(JSONArray result) {
			progressDialog.dismiss();
			
			if(result != null){	
				Button btnShowMapTour = (Button)findViewById(R.id.btn_show_map_tour);
			    btnShowMapTour.setOnClickListener(
					new OnClickListener() {			
						@Override
					    public void onClick(View v) {
							// With full info the map opens with the start point, raw length, name,
							// duration and formatted distance; otherwise a purchase prompt links
							// to the guide screen.
							if(fullTourInfo == true){
								Intent tourMap = new Intent(getBaseContext(), TourMap_Activity.class);		
								tourMap.putExtra("tourStartX", tourStartX);
								tourMap.putExtra("tourStartY", tourStartY);	
								tourMap.putExtra("length", Double.parseDouble(tour[6]));	
								tourMap.putExtra("tourID", tourID);	

								tourMap.putExtra("tourName", tourName);		
								tourMap.putExtra("tourDuration", tourDuration);	
								
								final DecimalFormat df1 = new DecimalFormat("###,###.#");									
								// Example: a tour[6] of '12340' gives '12.3km'.
								tourMap.putExtra("distance", (df1.format(Double.parseDouble(tour[6])/1000)+"km"));
								System.gc();
								startActivity(tourMap);	
							}
							else{									
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TourOverview_Activity.this);						  
								alertDialogBuilder.setTitle("Information");
								alertDialogBuilder
								.setMessage("Kaufe den Guide um die Kartenansicht mit Höhenprofil und ausführlicher Beschreibung zu allen Touren zu erhalten.")
									.setCancelable(false)
									.setPositiveButton("Später",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {										
											dialog.cancel();										
										}
								    })
									.setNegativeButton("Zum Guide",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											  Intent guideDescription = new Intent(getBaseContext(), GuideDescription_Activity.class);												 
											  guideDescription.putExtra("guideName", guideName);
											  guideDescription.putExtra("guideID", guideID);
											  guideDescription.putExtra("numberTours", numberTours);
											  guideDescription.putExtra("author", author);
											  guideDescription.putExtra("storeID", storeID);
											  guideDescription.putExtra("price", price);
											  guideDescription.putExtra("currency", currency);
											  startActivity(guideDescription);
											  dialog.cancel();
										}
								  });
								// getButton returns the buttons only once the dialog is shown.
								// Without a connection the purchase button is then disabled and
								// relabelled.
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();									
								int connectionState = TilepackDownloader.checkConnection(cxt);						  
								if(connectionState < 1){							
									alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
									alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("Kein Internet für Kauf");
								}																		
							}
						}
				    }
				);
			
			 				
				// The holder receives the tour name, then the row of icons and figures, and
				// finally the HTML view, in that order.
				LinearLayout tourInfoHolder = (LinearLayout)findViewById(R.id.holder);			 
				TextView tourNameView = new TextView(TourOverview_Activity.this);
				tourNameView.setText(tourName);
				tourNameView.setTextSize(18);
				Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
				tourNameView.setTypeface(boldTypeface);			 
				tourInfoHolder.addView(tourNameView);			
					
				LinearLayout ll = new LinearLayout(TourOverview_Activity.this);
			    ll.setGravity(Gravity.CENTER_VERTICAL);
			    tourInfoHolder.addView(ll);	
				ImageView imgDifficulty = new ImageView(TourOverview_Activity.this);
			    // Fallback width used when the display metrics cannot be read.
			    int width = 460;     

			    // Get the correct size from metrics if available
			    try {
			        DisplayMetrics displaymetrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			        width = displaymetrics.widthPixels;
			    } catch (Exception e) {  

			    }
			    // Both icons are squares of 3.3 % of the screen width, e.g. 35 px on a display
			    // 1080 px wide or 15 px with the 460 fallback.
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(width * 0.033), (int)(width * 0.033));  
				// Values other than '0', '1' and '2' still add the sized view, just without an
				// image.
				if(tour[9] != null){
					if(tour[9].equals("0")){
						imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_easy)); 
					}
					else if(tour[9].equals("1")){
						imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_medium)); 
					}
					else if(tour[9].equals("2")){
						imgDifficulty.setImageDrawable(cxt.getResources().getDrawable(R.drawable.level_difficult)); 
					} 
					imgDifficulty.setLayoutParams(layoutParams);
					imgDifficulty.setScaleType(ScaleType.FIT_CENTER);
					ll.addView(imgDifficulty);	
					
				}
			    TextView tourDetailsView = new TextView(TourOverview_Activity.this);
				final DecimalFormat df1 = new DecimalFormat("###.#");
				String durationTemp = tour[7];
				SimpleDateFormat sf = new SimpleDateFormat( "HH.mm" );
				try
				{
				    sf.parse(durationTemp);			    
				}
				catch( ParseException ex )
				{
				   ex.printStackTrace();				    
				}
				// tour[7] is a count of seconds split into hours and whole minutes, and minutes
				// below 10 get a leading zero. Example: '5430' gives 1 h 30 min, stored in
				// tourDuration as '1:30h '.
				int hr = (Integer.parseInt(tour[7]) / 3600);
				int rem = (Integer.parseInt(tour[7]) % 3600);
				int mn = rem / 60;
				String mnStr = (mn<10 ? "0" : "")+mn;
				char chr = 8645;
				final String s = String.valueOf(chr);
				final DecimalFormat df = new DecimalFormat("###,###");
				// The height is truncated and then rounded to the nearest ten. Example: '1234.7'
				// becomes 1234 and then 1230, and it is formatted with grouping and shown with a
				// dot as '1.230'.
				int heightTmp = (int)Double.parseDouble(tour[8]);
				heightTmp=(int)(Math.round(heightTmp / 10.0) * 10L);
				String heightTmpString = df.format(heightTmp);
				heightTmpString = heightTmpString.replace(",", ".");
				tourDuration = String.valueOf(hr+":"+mnStr)+"h ";
				// The colon-to-dot replacement covers the whole line, so the duration reads
				// '1.30h'. The distance keeps one decimal, e.g. '12340' gives '12.3km'.
				String detailTemp = (String.valueOf(hr+":"+mnStr)+"h "+s+heightTmpString+"hm "+df1.format(Double.parseDouble(tour[6])/1000)+"km").replace(":", ".");
				SpannableString spanText = new SpannableString(detailTemp);
				spanText.setSpan(new RelativeSizeSpan(0.75f), 4, 9, 0); 
				tourDetailsView.setText(" "+spanText);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
				p.addRule(RelativeLayout.RIGHT_OF, imgDifficulty.getId());
				tourDetailsView.setTextColor(Color.parseColor("#999999"));
				ll.addView(tourDetailsView, p);	
				
				TextView tourSymbols = new TextView(TourOverview_Activity.this);
				// tour[11] is drawn in a font loaded from the assets folder, so its characters
				// show as that font's glyphs.
				Typeface font = Typeface.createFromAsset(cxt.getAssets(), "diagramm.ttf");
				tourSymbols.setTypeface(font);
				tourSymbols.setTextColor(Color.parseColor("#999999"));
				tourSymbols.setTextSize(16);
				tourSymbols.setText(" "+tour[11]);
				ll.addView(tourSymbols);
				
				ImageView imgAvalanche = new ImageView(TourOverview_Activity.this);
				// Index 12 is read only when the array has more than 12 entries, and other values
				// leave the icon empty; the sized view is added either way.
				if(tour.length > 12){					
					if(tour[12] != null){
						if(tour[12].equals("kaum")){
							imgAvalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_gruen)); 
						}
						else if(tour[12].equals("mitunter")){
							imgAvalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_orange_frei_sr)); 
						}
						else if(tour[12].equals("häufig")){
							imgAvalanche.setImageDrawable(cxt.getResources().getDrawable(R.drawable.lawinensymbol_rot_hand)); 
						} 
					}
				}
				imgAvalanche.setLayoutParams(layoutParams);
				imgAvalanche.setScaleType(ScaleType.FIT_CENTER);
				ll.addView(imgAvalanche);
				tourText = tourText.replace("</strong>", "</strong><br>");
				tourText = tourText.replace("</strong>", "</strong><br>");
				tourWebView.loadDataWithBaseURL("fake://fake.de",tourText, "text/html", "UTF-8", null);
				// Added last so the description sits below the detail row.
				tourInfoHolder.addView(tourWebView);	
			}
		  	else{
		  		// A null result, from either failed request, leads here to a dialog whose OK
		  		// closes this screen.
		  		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
				alertDialogBuilder.setTitle("Information");
				alertDialogBuilder
					.setMessage("Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
				 });
				 AlertDialog alertDialog = alertDialogBuilder.create();
				 alertDialog.show();
		  	}
		}
	
	    /**
	     * Runs off the UI thread; it returns the content blocks or null and prepares tourText,
	     * tourImageKey and the image loaders as side effects.
	     */
	    @Override
	    protected JSONArray doInBackground(String... params) {
			String url = params[0];			
			JSONArray  result = null;
			int counter = 0;			
			
			// Up to three attempts. Each exception posts an error dialog to the UI thread, so
			// repeated failures can stack up to three dialogs, each of which closes the screen on
			// OK.
			while(result == null && counter < 3){
				try {			
					result  = RestClientGet.getJSON(url, cxt);
				} catch (Exception e) {
				  runOnUiThread(new Runnable() {
				   public void run() {
				  	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);						  
					 alertDialogBuilder.setTitle("Information");
					 alertDialogBuilder
						.setMessage("Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.")
							.setCancelable(false)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									finish();
								}
						 });
						 AlertDialog alertDialog = alertDialogBuilder.create();
						 alertDialog.show();
				   }
				  });
				}
				counter++;
			}		
			// report the missing result as a handled exception instead of crashing
			if (result == null) {
				Crittercism.logHandledException(new Exception("result == null (only caugth/reported, cause hadn't been tracked)"));
				return result;				
			}			
			
			counter = 0;
			JSONArray json_imgIDs = null;
			// The image list also gets three attempts, and if it still yields null the content
			// result is discarded below.
			while(json_imgIDs == null && counter < 3){
				json_imgIDs = RestClientGet.getJSON("http://www.tourservice.example/service/v005/routes/"+tourID+"/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true", cxt);
				counter++;
			}
			if(json_imgIDs != null){
				// The HTML starts with a charset meta tag and with styles for the three highlight
				// classes and the grey page background.
				tourText = "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /> ";
				tourText = tourText + "<style>.highlight_green{color:green; font-weight:bold}.highlight_red{color:red; font-weight:bold}.highlight_blue{color:blue; font-weight:bold} body{background:#CCC}</style>";
				guideImageCaption = new String[result.length()];
				try {
					for(int i = 0; i < result.length(); i++) {
						JSONObject json_data = result.getJSONObject(i);
						// Blocks without a 'text' field are skipped, and each text is followed by
						// two line breaks.
						if(json_data.has("text")){
							tourText = tourText+json_data.getString("text") + "<br><br>";
						}
					}	
					// Raw CR and LF characters become <br> so the line breaks show in the rendered
					// HTML.
					tourText = tourText.replaceAll("[\n\r]", "<br>");
					
					// Green highlights start on a new line and blue and red ones after a blank
					// line. The listed blue headings also get a break after their text; these
					// heading replacements still match because the earlier blue replacement only
					// prefixes the opening tag.
					tourText = tourText.replace("<span class=\"highlight_green\">", "<br><span class=\"highlight_green\">");
					tourText = tourText.replace("<span class=\"highlight_blue\">", "<br><br><span class=\"highlight_blue\">");
					tourText = tourText.replace("<span class=\"highlight_red\">", "<br><br><span class=\"highlight_red\">");
					tourText = tourText.replace("<span class=\"highlight_blue\">Aufstieg</span>", "<span class=\"highlight_blue\">Aufstieg<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Abfahrt</span>", "<span class=\"highlight_blue\">Abfahrt<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Variante</span>", "<span class=\"highlight_blue\">Variante<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Varianten</span>", "<span class=\"highlight_blue\">Varianten<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Hüttenzustieg</span>", "<span class=\"highlight_blue\">Hüttenzustieg<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Aufstieg zum Gipfel</span>", "<span class=\"highlight_blue\">Aufstieg zum Gipfel<br></span>");
					tourText = tourText.replace("<span class=\"highlight_blue\">Variationsmöglichkeiten</span>", "<span class=\"highlight_blue\">Variationsmöglichkeiten<br></span>");
				} catch (JSONException e) {
						e.printStackTrace();
				}
				// Sized to every block in the image list, so a block without 'imagekey' leaves a
				// null slot at its index.
				tourImageKey = new String[json_imgIDs.length()];
				for(int i = 0; i < json_imgIDs.length(); i++) {
					try {
						JSONObject json_imgData = json_imgIDs.getJSONObject(i);
						if(json_imgData.has("imagekey")){							
							tourImageKey[i] = json_imgData.getString("imagekey");
						}
					} catch (JSONException e) {					
						e.printStackTrace();
					}
				}				
				// Both loaders start only when there is at least one key. getFirstImage handles
				// index 0 and getImage indices 1 and up, and the two run independently.
				if (tourImageKey.length > 0) {
				imageTask = (AsyncTask<String, Integer, Bitmap>) new getFirstImage().execute("http://www.tourservice.example/service/v005/mediastorage/"+tourImageKey[0]+"?width=320&height=460&crop=NO");
				imageTask = (AsyncTask<String, Integer, Bitmap>)new getImage().execute("http://www.tourservice.example/service/v005/mediastorage/"+tourImageKey[0]+"?width=320&height=460&crop=NO");
				}
			}
			else{
				result = null;
			}
			return result;
	    }
	}

/**
 * Loads the first photo and inserts it at the front of bitmaps. On success it installs a fresh
 * adapter into the pager, sized to bitmaps at that moment.
 */
private class getFirstImage extends AsyncTask<String, Integer, Bitmap> {
	Bitmap bitmap = null;
	
    protected void onPreExecute() {

    }

    /**
     * A null bitmap leaves the pager without an adapter.
     */
    @Override
    protected void onPostExecute(Bitmap bmp) {    	
    	if(bmp != null){
    		pager = mContainer.getViewPager(); 
			adapter = new MyPagerAdapter();
			adapter.setBitmapsSize(bitmaps.size());
			pager.setAdapter(adapter);
			// The later call sets the limit to one page on each side.
			pager.setOffscreenPageLimit(adapter.getCount());
			pager.setPageMargin(15);
			pager.setClipChildren(false);
			pager.setOffscreenPageLimit(1);
			// Stops the parent from intercepting touches so horizontal swipes reach the pager;
			// returning false lets the pager still handle the event.
			pager.setOnTouchListener(new View.OnTouchListener() {
						
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
						}
					}); 	
    	}
	}
    @Override
    protected Bitmap doInBackground(String... params) {
    	if(tourImageKey[0] != null){
	    	try{
	    		bitmap = ImageLoader.loadImage("http://www.tourservice.example/service/v005/mediastorage/"+tourImageKey[0]+"?width=320&height=460&crop=NO", cxt);	    		
	    	}
	    	catch(OutOfMemoryError err){    		
	    	}
		    	// After an out-of-memory error bitmap stays null, so nothing is added and the
		    	// pager is not set up.
		    	if(bitmap != null){
		    		try{
		    			// Index 0 keeps the first photo in front even when getImage has already
		    			// appended others.
		    			bitmaps.add(0, bitmap);
		    		}
		    		catch(Exception ex){
		    			
		    		}  
		    	}
    	}	  	    	
		return bitmap;
    }
}

/**
 * Loads photos 1 and up in key order and appends each one that loads. The returned value is the
 * result of the last non-null key whose load did not run out of memory, and only when it is
 * non-null does onPostExecute install a new adapter sized to bitmaps at that time.
 */
private class getImage extends AsyncTask<String, Integer, Bitmap> {
	Bitmap bitmap = null;
	
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
    	if(bmp != null){
    		ViewPager pager = mContainer.getViewPager(); 
    		MyPagerAdapter adapter = new MyPagerAdapter();
			adapter.setBitmapsSize(bitmaps.size());
			pager.setAdapter(adapter);
			pager.setOffscreenPageLimit(adapter.getCount());
			pager.setPageMargin(15);
			pager.setClipChildren(false);
			pager.setOffscreenPageLimit(1);
			pager.setOnTouchListener(new View.OnTouchListener() {
						
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
						}
					}); 	
    	}
	}
    @Override
    protected Bitmap doInBackground(String... params) {
	    for (int i = 1; i < tourImageKey.length; i++) {
	    	if(tourImageKey[i] != null){
		    	try{
		    		bitmap = ImageLoader.loadImage("http://www.tourservice.example/service/v005/mediastorage/"+tourImageKey[i]+"?width=320&height=460&crop=NO", cxt);	    		
		    	}
		    	catch(OutOfMemoryError err){
		    	}
		    	if(bitmap != null){
		    		try{
		    			bitmaps.add(bitmap);
		    		}
		    		catch(Exception ex){
		    			
		    		}  
		    	}
	    	}
	 	}
	    return bitmap;
    }
}

/**
 * Serves one framed ImageView per page. The count is a snapshot passed through setBitmapsSize, so
 * photos added later appear only once a newer adapter replaces this one.
 */
private class MyPagerAdapter extends PagerAdapter {
	
	/**
	 * Stays -1 until setBitmapsSize is called.
	 */
	int bitmapsSize = -1;

    public void setBitmapsSize(int size){
            bitmapsSize = size;
    }

    /**
     * Draws the page via makePhoto and adds it to the container. A tap cancels pending tasks and
     * opens Gallery_Activity with all image keys and the current page; an out-of-memory error
     * skips the remaining steps and returns whatever view was created.
     */
    public Object instantiateItem(ViewGroup container, int position) {
    	ImageView imgView = null;
       	try{
        		imgView = new ImageView(TourOverview_Activity.this);
       			imgView.setImageBitmap(makePhoto(position));	       		
       			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		container.addView(imgView,params);
        		imgView.setOnClickListener(new OnClickListener()     {
        			     @Override
        			     public void onClick(View v) 
        			     {
	        				 if (pager != null) {	        				 
	        			         Intent gallery = new Intent(getBaseContext(), Gallery_Activity.class);
	        			         gallery.putExtra("tourImageKey", tourImageKey);
	        			         gallery.putExtra("imagenumber", pager.getCurrentItem());
	        			         gallery.putExtra("imagecount", tourImageKey.length);
	        			         if(restfulTask != null){
	        			     		restfulTask.cancel(true);
	        			     	 }
	        			     	 if(imageTask != null){
	        			     		imageTask.cancel(true);
	        			     	 }
	        					 System.gc();
	        			         startActivity(gallery);
	        			         overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	        		         }
        			     }
        				} );
       	} 	
       	catch(OutOfMemoryError err){
       		
       	}
      	return imgView;
    }

    /**
     * Removes the page's view when the pager releases that page.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            System.gc();
    }

    /**
     * The page object is the view itself, so an identity comparison suffices.
     */
    public boolean isViewFromObject(View view, Object object) {
            return view == object;
    }
    public int  getCount() {
    	return bitmapsSize;
    }  
}

}
