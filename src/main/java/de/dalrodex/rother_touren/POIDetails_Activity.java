/*
 * Shows one point of interest of a tour: the tour and point IDs arrive as intent extras, and a
 * background task fetches the tour's point list and the point's rich content from the tour
 * service. When that task finishes, the UI thread adds the tour name and the point text to the
 * info holder and, if the rich content named an image key, starts a second task. That second task
 * loads the image, draws it over a scaled frame, and makes it open the gallery when tapped. The
 * back button and onDestroy both strip drawable callbacks and child views from the root layout.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIDetails_Activity extends Activity {

	ProgressDialog progressDialog;
	/**
	 * Sized to the point list in the background fetch; replaced by a one-element array holding
	 * poiImagekey when the image is tapped.
	 */
	private String[] tourImageKey;

	private int poiIDIntent;
	private String tourID;
	private String tourName;
	private String poiText;
	/**
	 * Set on the background thread by getRestful and read in its onPostExecute, which runs after
	 * it, to decide whether an image is loaded.
	 */
	private String poiImagekey;
	private String poiCaption;
	/**
	 * Filled from the image task's background thread with each decoded bitmap; the pager adapter
	 * counts its pages from this list.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ResultPagerAdapter pagerAdapter;
	private Context cxt;
	private AsyncTask<String, Integer, JSONArray> restfulTask;
	private AsyncTask imageTask;

	ImageView poiImage;
	private ArrayList<String> guideNames = new ArrayList<String>();

	// Custom swip scroll
	private LinearLayout[] resultViews;
	private ViewPager viewPager;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.poi_detail);
		cxt = this;

		poiImage = (ImageView) findViewById(R.id.poiImage);

		Button btnBack = (Button) findViewById(R.id.btn_back_info);

		// Cancels both tasks before finishing, so neither keeps running for a closed screen.
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				unbindDrawables(findViewById(R.id.rl_poi_details_activity));

				if (restfulTask != null)
					restfulTask.cancel(true);
				if (imageTask != null)
					imageTask.cancel(true);

				System.gc();
				finish();

			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tourID = extras.getString("tourID");
			poiIDIntent = extras.getInt("poiID");
			tourName = extras.getString("tourName");

			// Without a tour ID nothing is fetched and the screen stays empty.
			if (tourID != null) {
				restfulTask = (new getRestful()).execute("http://www.tourservice.example/service/v005/routes/" + tourID
						+ "/pois/?srid=4326");
			}

		}

	}

	/**
	 * Builds each page only once, as an image framed with padding inside a vertical layout, and
	 * caches it in resultViews by position. resultViews must therefore have at least
	 * bitmaps.size() slots before the pager asks for pages.
	 */
	public class ResultPagerAdapter extends PagerAdapter {

		public ResultPagerAdapter() {

		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			if (resultViews[position] == null) {

				LinearLayout dummyLayout = new LinearLayout(POIDetails_Activity.this);
				dummyLayout.setOrientation(1);

				ImageView sliderImg = new ImageView(cxt);

				int sliderImgWidth = bitmaps.get(position).getWidth();
				int sliderImgHeight = bitmaps.get(position).getHeight();

				sliderImg.setLayoutParams(new LayoutParams(sliderImgWidth, sliderImgHeight));
				sliderImg.setAdjustViewBounds(true);
				sliderImg.setPadding(20, 0, 20, 0);
				sliderImg.setImageBitmap(bitmaps.get(position));

				sliderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageframe_cropped));
				dummyLayout.addView(sliderImg);

				dummyLayout.setGravity(Gravity.TOP | Gravity.CENTER);

				resultViews[position] = dummyLayout;
			}

			// A cached page is added to the pager again; destroyItem only removes it from the
			// pager, so the cached view is reused.
			View resultPage = resultViews[position];

			((ViewPager) collection).addView(resultPage);

			return resultPage;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public void createViewPager(int position) {

		pagerAdapter = new ResultPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position, false);

	}

	private class getRestful extends AsyncTask<java.lang.String, java.lang.Integer, JSONArray> {

		protected void onPreExecute() {

		}

		protected void onPostExecute(JSONArray result) {

			// A null result means the rich-content request returned nothing; the dialog cannot be
			// dismissed except by OK, which closes the screen.
			if (result == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
				alertDialogBuilder.setTitle("Information");
				alertDialogBuilder.setMessage("Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {

				LinearLayout tourInfoHolder = (LinearLayout) findViewById(R.id.tour_info_holder);

				
				// Falls es ein Bild gibt, diesen Task starten
				if (poiImagekey != null)
					imageTask = (new getImage()).execute("http://www.tourservice.example/service/v005/mediastorage/"+ poiImagekey+ "?width=320&height=460&crop=NO",String.valueOf(0));
				
				// Poi Title
				TextView tourNameView = new TextView(POIDetails_Activity.this);
				tourNameView.setText(tourName);
				tourNameView.setTextSize(18);
				Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
				tourNameView.setTypeface(boldTypeface);

				if (tourInfoHolder != null)
					tourInfoHolder = (LinearLayout) findViewById(R.id.tour_info_holder);

				try {

					if (tourNameView != null)
						tourInfoHolder.addView(tourNameView);

					if (poiText != null) {
						TextView poiTextView = new TextView(POIDetails_Activity.this);
						// Html.fromHtml ignores plain newlines, so they are turned into breaks
						// first, and a leading break separates the text from the title.
						poiText = poiText.replace("\n", "<br/>");
						poiTextView.setText(Html.fromHtml("<br/>" + poiText));
						tourInfoHolder.addView(poiTextView);
					}

				} catch (Exception e) {
					// Any failure while adding the views closes the screen instead of showing a
					// partial page.
					finish();
				}

				

			}

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			String url = params[0];
			// The point list serves only to size tourImageKey and to gate parsing; if it is null,
			// the rich content is still returned but not parsed, so only the title shows.
			JSONArray result = RestClientGet.getJSON(url, cxt);

			poiText = null;
			if (result != null)
				tourImageKey = new String[result.length()];
			JSONArray json_POI = RestClientGet.getJSON("http://www.tourservice.example/service/v005/routes/" + tourID +  "/pois/" + poiIDIntent + "/richcontent", cxt);

			if (result != null && json_POI != null) {

				try {
					// Element 0 supplies text, image key and caption; element 1's text, if
					// present, overrides element 0's. With a one-element array getJSONObject(1)
					// throws, the exception is caught, and element 0's text is kept.
					JSONObject json_textObject = json_POI.getJSONObject(0);
					if (json_textObject.has("text"))
						poiText = json_textObject.getString("text");
					if (json_textObject.has("imagekey")) {
						poiImagekey = json_textObject.getString("imagekey");
					}
					if (json_textObject.has("caption")) {
						poiCaption = json_textObject.getString("caption");
					}

					json_textObject = json_POI.getJSONObject(1);
					if (json_textObject.has("text"))
						poiText = json_textObject.getString("text");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return json_POI;
		}

	}

	private class getImage extends AsyncTask<String, Integer, Bitmap> {

		Bitmap bitmap = null;
		int targetID;

		protected void onPreExecute() {

		}

		protected void onPostExecute(Bitmap bmp) {

			// Reads the field set in doInBackground, which holds the same value as bmp.
			if (bitmap != null) {
			
				// Images taller than 240 pixels get 20 extra pixels at the bottom of the frame.
				int musicHeight = 0;

				if (bitmap.getHeight() > 240)
					musicHeight = 20;

				// The frame adds 15 pixels on each side and 30 top and bottom, plus the extra
				// height; a 320x460 image gives a 350x540 overlay, with the image drawn at (15,
				// 30).
				Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth() + 30, bitmap.getHeight() + 60 + musicHeight , Bitmap.Config.ARGB_8888);
				
				
				Bitmap backgroundTmp = BitmapFactory.decodeResource(getResources(), R.drawable.imageframe_cropped);
				// The frame drawable is stretched to the overlay size without filtering, so it
				// always covers the whole canvas.
				Bitmap background = Bitmap.createScaledBitmap(backgroundTmp, bmOverlay.getWidth(), bmOverlay.getHeight(), false);
				
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(background, 0, 0, null);
				canvas.drawBitmap(bitmap, 15, 30, null);

				poiImage.setScaleType (ScaleType.FIT_CENTER);
				poiImage.setAdjustViewBounds(true);
				poiImage.setPadding(15, 20, 15, 20);
				poiImage.setImageBitmap(bmOverlay);
				
				// Klick auf das Bild öffnet die Gallery
				poiImage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent gallery = new Intent(getBaseContext(), Gallery_Activity.class);
						// The gallery gets just this one key, opened at index 0 of a count of 1.
						tourImageKey = new String[1];
						tourImageKey[0] = poiImagekey;
						gallery.putExtra("tourImageKey", tourImageKey);
						gallery.putExtra("imagenumber", 0);
						gallery.putExtra("imagecount", 1);
						
						if (restfulTask != null)
							restfulTask.cancel(true);
						if (imageTask != null)
							imageTask.cancel(true);
						
						System.gc();

						startActivity(gallery);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
				});
			} else {
				// A failed or out-of-memory load leaves bitmap null, so the image view is removed
				// from the layout.
				poiImage.setVisibility(View.GONE);
			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imageURL = params[0];
			String targetIDString = params[1];
			// targetID is parsed but not read anywhere in the shown code.
			targetID = Integer.parseInt(targetIDString);

			try {
				bitmap = ImageLoader.loadImage(imageURL, cxt);

			} catch (OutOfMemoryError e) {

			}

			if (bitmap != null)
				bitmaps.add(bitmap);
			return bitmap;

		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (restfulTask != null)
			restfulTask.cancel(true);
		if (imageTask != null)
			imageTask.cancel(true);

		unbindDrawables(findViewById(R.id.rl_poi_details_activity));
		System.gc();
	}

	/**
	 * Recurses depth-first, clearing each background's callback before the parent removes its
	 * children. Clearing has to come first, because after removeAllViews the children can no
	 * longer be reached through getChildAt.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}



	/**
	 * Always returns false, even after handling an item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myrother;
		Intent guides;
		Intent map;
		switch (item.getItemId()) {
		case R.id.menu_meinrother:
			myrother = new Intent(cxt, MyRother_Activity.class);
			startActivity(myrother);
			break;
		case R.id.menu_guides:
			guides = new Intent(cxt, Guides_Activity.class);
			startActivity(guides);
			break;
		case R.id.menu_karte:
			map = new Intent(cxt, Main_Map_Activity.class);
			startActivity(map);
			break;
		case R.id.menu_exit:

			Intent intent = new Intent(this, Main_Activity.class);
			// CLEAR_TOP brings an existing Main_Activity to the top and drops the activities above
			// it; the "Exit me" extra is read there, and this screen finishes itself as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();

			break;
		}
		return false;
	}

}
