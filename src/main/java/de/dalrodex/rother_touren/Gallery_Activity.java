/*
 * Shows a tour's photos full screen as a swipeable, zoomable pager. The image keys and the
 * starting index come from the intent extras. Each page starts with a placeholder and launches its
 * own background download. When a download finishes, its bitmap is put into the page view whose id
 * equals the page position. Tapping any photo cancels pending work and closes the activity with a
 * fade. When there is no connection, a dialog can end the activity before the pager is used.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;

import uk.co.senab.photoview.PhotoView;

public class Gallery_Activity extends Activity {

	/**
	 * Holds the activity itself, so dialogs and ImageLoader calls made from the background task
	 * classes have a Context.
	 */
	private Context cxt; 
	/**
	 * Holds one media key per page. Its length is the page count, and page i loads key i and uses
	 * view id i.
	 */
	private String[] tourImageKey;
	private int imagenumber;

	PagerContainer fullscreenContainer;
	ViewPager pager;
	PagerAdapter adapter;

	private boolean restored=false;

	// The AsyncTask
	AsyncTask imageTask;
	AsyncTask restfulTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideshow_dialog);
		
		cxt = this;

		fullscreenContainer = (PagerContainer) findViewById(R.id.pager_container_full);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			tourImageKey = extras.getStringArray("tourImageKey");

			imagenumber = extras.getInt("imagenumber");
			
			// no connection: only go on if everything is available offline
			if (TilepackDownloader.checkConnection(cxt) < 1) {

				// check if we have all maps digested first
				boolean allOfflineAvailable = checkOfflineAvailable();

				// The pager container is emptied and a non-cancelable dialog is shown. Pressing OK
				// is then the only way out, and it finishes the activity.
				if (allOfflineAvailable == false) {
					
					fullscreenContainer.removeAllViews();
					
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

			// get screensize
			int screenWidth;
			int screenHeight;

			try {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				screenWidth = displaymetrics.widthPixels;
				screenHeight = displaymetrics.heightPixels;


			}
			catch (Exception e) {
				// do nothing
			}

			pager = fullscreenContainer.getViewPager();
			adapter =  new MyPagerAdapterFullscreen();

			pager.setAdapter(adapter);

			// Keeps the current page and one neighbour on each side alive, so at most three
			// PhotoViews and their downloads exist at once.
			pager.setOffscreenPageLimit(1);

			pager.setPageMargin(15);

			pager.setClipChildren(false);

			pager.setOffscreenPageLimit(1);

			// getInt returns 0 when the extra is missing. ViewPager clamps an index outside
			// 0..count-1 to the nearest valid page.
			pager.setCurrentItem(imagenumber);

			CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);

			// The dot indicator is attached only for three or more photos. With one or two photos
			// it is hidden.
			if (adapter.getCount() > 2) {
				
				indicator.setViewPager(pager);

			}
			else {
				
				indicator.setVisibility(View.GONE);
			
			}


			for (int i=0; i<tourImageKey.length; i++) {

				if (tourImageKey[i] != null) {

				}
			}

		}
	}


	/**
	 * Builds one PhotoView per position and uses that view as the page object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class MyPagerAdapterFullscreen extends PagerAdapter {

		public int getCount() {
			return tourImageKey.length;
		}

		/**
		 * POSITION_NONE makes ViewPager rebuild every page on a data change instead of reusing
		 * existing pages.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			
			PhotoView imgView = null;
			
			try {

				imgView = new PhotoView(Gallery_Activity.this);
				// The id is the link back from the download. getImage.onPostExecute calls
				// findViewById(position), so page 2 gets id 2 and receives the bitmap for key 2.
				imgView.setId(position);

				// placeholder
				imgView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_dark));
				// The position is passed as a String because all AsyncTask parameters are Strings.
				// The background task parses it back to an int.
				new getImage().execute("http://www.guide-service.example/service/v005/mediastorage/" + tourImageKey[position] + "?width=480&height=800&crop=NO",String.valueOf(position));

				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				container.addView(imgView, params);

				imgView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// stop loading
						if (imageTask != null) {
							imageTask.cancel(true);
						}

						unbindDrawables(findViewById(R.id.ll_gallery));

						if (restfulTask != null) {
							restfulTask.cancel(true);
						}
						if (imageTask != null) {
							imageTask.cancel(true);
						}

						fullscreenContainer.removeAllViews();

						// garbage collector
						System.gc();

						finish();
						// Called after finish so the default exit transition is replaced by the
						// fade animations.
						overridePendingTransition(R.anim.fadein,R.anim.fadeout);

					}
				});

			}
			catch (OutOfMemoryError e) {
			}

			return imgView;

		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			System.gc();
		}

		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}

	public void onDestroy() {

		super.onDestroy();
		
		if (imageTask != null) {
			imageTask.cancel(true);
		}

		// garbage collector
		System.gc();


	}

	@Override
	protected void onPause() {
		super.onPause();

		// garbage collector
		System.gc();

	}


	/**
	 * Downloads one page's bitmap. The position field is set in doInBackground and read in
	 * onPostExecute on the UI thread.
	 */
	private class getImage extends AsyncTask<String, Integer, Bitmap>
	{
		
		int position=0;
		Bitmap bitmap =null;
		
		@Override	
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			// The error dialog appears only when both image sizes failed and the activity is not
			// already closing.
			if (bmp == null && !isFinishing()) {
				// No internet connection alert, unless the gallery is already closing

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
				alertDialogBuilder.setTitle("Information");

				// set dialog message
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

				// show it
				alertDialog.show();

			}

			if (bmp != null) {

				// If the page was destroyed while the download ran, no view has that id any more
				// and the bitmap is dropped.
				ImageView iv = (ImageView) findViewById(position);

				if (iv != null) {
					iv.setImageBitmap(bmp);
				}
			}
			
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{

			String imageURL = params[0];
			position = Integer.parseInt(params[1]);
			
			bitmap = ImageLoader.loadImage(imageURL, cxt);
			
			// fall back to a smaller version
			if (bitmap == null) {
				// The fallback request asks for a smaller 320×460 rendition of the same key.
				bitmap = ImageLoader.loadImage("http://www.guide-service.example/service/v005/mediastorage/" + tourImageKey[position] + "?width=320&height=460&crop=NO", cxt);				
			}

			return bitmap;

		}		
	}

	private class getRestful extends AsyncTask<String, Integer, JSONArray>
	{
		@Override	
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(JSONArray result)
		{

		}

		@Override
		protected JSONArray doInBackground(String... params)
		{
			return null;
			
		}
	}

	private void unbindDrawables(View view) {
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	private boolean checkOfflineAvailable() {
		

		return true;

	}
}
