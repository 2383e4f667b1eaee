/*
 * Loads a guide's rich content from a REST endpoint using the guideID extra and renders it as a
 * vertical list of styled text and images. The background step flattens each JSON item into an
 * ordered "kind::payload" string in guideFullText. The UI step then turns each string into a
 * TextView or an ImageView inside the info holder. Each image is fetched by its own getImage task,
 * found again through the view id, which equals the entry index, and scaled to the holder's width.
 * Leaving through the back button or onDestroy unbinds the billing connection, if one exists, and
 * strips view drawables. The options menu starts the other main screens.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDescriptionFull_Activity extends Activity{

	public Context cxt;
	String currency;
	String price;
	String storeID;

	String localUsername;

	public String[] guideImageKey;
	public String guideName;
	public String guideID;
	public ArrayList<String> guideNames = new ArrayList<String>();
	public String author;
	public String[] guideImageCaption;
	public String[] guideText;
	public String numberTours;
	/**
	 * Holds the ordered render list. It is filled in getRestful.doInBackground and read in its
	 * onPostExecute, and an entry's index doubles as the id of its image view.
	 */
	public ArrayList<String> guideFullText = new ArrayList<String>();

	/**
	 * Holds the href of the most recently rendered linked text entry.
	 */
	String linkText = "";
	boolean fullTourInfo = false;

	Button btnBuy;

	RelativeLayout btnShowDescription;
	ImageView topImage;

	ProgressDialog progressDialog;

	// billing api
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

 
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guides_description_full);

		cxt = this;

		// back button
		Button btnBack = (Button) findViewById(R.id.btn_back_info_full);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mServiceConn != null) {
					unbindService(mServiceConn);
				}
				unbindDrawables(findViewById(R.id.rl_guide_description_activity));

				// garbage collector
				System.gc();
				
				finish();

			}
		});


		topImage = (ImageView) findViewById(R.id.img_topImage);


		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			guideName = extras.getString("guideName");
			guideID = extras.getString("guideID");

			// The content request is made only when a guide id is present. Without one, the screen
			// stays empty.
			if (guideID != null) {
				new getRestful().execute("http://www.guide-service.example/service/v005/collections/" + guideID + "/richcontent?username=rother");
			}
		}

	}

	public void onDestroy() {

		super.onDestroy();

		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}

		unbindDrawables(findViewById(R.id.rl_guide_description_activity));

		// garbage collector
		System.gc();


	}


	@Override
	protected void onPause() {
		super.onPause();

		// garbage collector
		System.gc();


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Walks depth-first and detaches each background drawable's callback. Every group's children
	 * are removed only after all of them have been processed. Image contents other than
	 * backgrounds are not touched.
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_guides:
			Intent guides = new Intent(cxt, Guides_Activity.class);
			startActivity(guides);
			break;
		case R.id.menu_karte:
			Intent map = new Intent(cxt, Main_Map_Activity.class);
			startActivity(map);
			break;
		case R.id.menu_meinrother:
			Intent myrother = new Intent(cxt, MyRother_Activity.class);
			startActivity(myrother);
			break;
		case R.id.menu_exit:
			Intent intent = new Intent(this, Main_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing Main_Activity to the front and removes
			// the activities above it. The "Exit me" extra is read by that activity.
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
			break;
		}
		// The chosen screen has already been started by this point, so the boolean is returned
		// whichever item was picked.
		return false;

	}

	private class getImage extends AsyncTask<String, Integer, Bitmap>
	{

		ImageView target;
		int targetID;

		Bitmap bitmap =null;
		
		
		@Override	
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{

			// Finds the ImageView created for entry targetID. A null bitmap clears that view and
			// stops before any resizing.
			target = (ImageView) findViewById(targetID);
			target.setImageBitmap(bitmap);

			if (bitmap == null) {
				return;
			}

			LinearLayout guide_info_holder = (LinearLayout) findViewById(R.id.guide_info_holder_full);
			
			int holderWidth = guide_info_holder.getWidth();

			// scale the image to the width of the holder
			int bmpWidth = bitmap.getWidth();
			// The height is scaled by the same factor as the width. For example, a 600 px holder
			// and a 320×460 bitmap give a factor of 1.875 and a height of 862 after the int cast.
			double scaleFactorDouble = (double)holderWidth/bmpWidth;
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holderWidth, (int) (bitmap.getHeight() * scaleFactorDouble));

			target.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			try {
				// Any failure while applying the new size is ignored, and the image keeps its
				// previous layout.
				target.setLayoutParams(params);
			}
			catch (Exception e) {
				// do nothing
			}

		}

		@Override
		protected Bitmap doInBackground(String... params)
		{

			String imageURL = params[0];
			String targetIDString = params[1];
			// Only the first two parameters are read. The third value passed by the caller is
			// unused here.
			targetID = Integer.parseInt(targetIDString);

			bitmap = ImageLoader.loadImage(imageURL, cxt);
			
			return bitmap;


		}		
	}

	private class getRestful extends AsyncTask<String, Integer, JSONArray>
	{
		@Override	
		protected void onPreExecute()
		{
			// Shows the progress dialog before the download starts. It is dismissed at the end of
			// onPostExecute.
			progressDialog = ProgressDialog.show(GuideDescriptionFull_Activity.this, null, "lade", true);

		}

		@Override
		protected void onPostExecute(JSONArray result)
		{
			// When the result is null, doInBackground added no entries, so the dialog is shown and
			// the loop below adds nothing.
			if (result == null) {

				// No internet connection alert...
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


			LinearLayout guide_info_holder = (LinearLayout) findViewById(R.id.guide_info_holder_full);


			for (int i = 0; i<guideFullText.size(); i++) {

				// An entry with an empty payload splits into a single element and is skipped. Any
				// text after a second "::" is dropped, because only type[1] is used.
				String[] type = guideFullText.get(i).split("::");

				if (type.length >1) {
					if (type[0].equals("header")) {
						TextView textTemp = new TextView(GuideDescriptionFull_Activity.this);
						textTemp.setTextSize(18);
						textTemp.setGravity(Gravity.LEFT);
						textTemp.setText(Html.fromHtml(type[1] + "<br>"));
						Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
						textTemp.setTypeface(boldTypeface);
						guide_info_holder.addView(textTemp);
						textTemp.setMovementMethod(LinkMovementMethod.getInstance());

					}
					else if (type[0].equals("text")) {

						TextView textTemp = new TextView(GuideDescriptionFull_Activity.this);
						textTemp.setTextSize(16);
						textTemp.setGravity(Gravity.LEFT);

						String textContent = type[1];

						// Difficulty labels are moved onto a new paragraph and shown bold in a
						// label-specific colour.
						textContent = textContent.replace("Leicht:", "<br><br><b><font color=#0061c6>Leicht:</font></b>");
						textContent = textContent.replace("Mittel:", "<br><br><b><font color=#c60a00>Mittel:</font></b>");
						textContent = textContent.replace("Schwierig:", "<br><br><b><font color=#000000>Schwierig:</font></b>");

						// Raw line breaks are turned into <br> because Html.fromHtml collapses
						// plain newlines.
						textContent = textContent.replaceAll("[\n\r]", "<br>");

						// Only the first rendered entry gets this platform word substitution.
						if (i == 0) {
							textContent = textContent.replace("iPhone", "Android");
						}

						textTemp.setText(Html.fromHtml(textContent + "<br>"));
						textTemp.setAutoLinkMask(Linkify.ALL);
						textTemp.setMovementMethod(LinkMovementMethod.getInstance());
						textTemp.setLinksClickable(true);

						// check if linked
						if (textContent.startsWith("<a")) {
							textTemp.setText(Html.fromHtml("<u>" + textContent + "</u><br>"));
							textTemp.setTextColor(Color.BLUE);
							linkText = textContent.split("href=\"")[1];
							linkText = linkText.split("\"")[0];
							final String link = linkText;

							textTemp.setOnClickListener(new View.OnClickListener() {
								public void onClick (View v) {
									//start external activity (open browser)
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(link));
									startActivity(i);
								}
							});

						}


						guide_info_holder.addView(textTemp);
					}
					else if (type[0].equals("list")) {
						TextView textTemp = new TextView(GuideDescriptionFull_Activity.this);
						textTemp.setTextSize(16);
						textTemp.setGravity(Gravity.LEFT);
						textTemp.setText(Html.fromHtml("\u2022 " + type[1]));
						guide_info_holder.addView(textTemp);
						textTemp.setMovementMethod(LinkMovementMethod.getInstance());

					}
					else if (type[0].equals("caption")) {
						TextView textTemp = new TextView(GuideDescriptionFull_Activity.this);
						textTemp.setTextSize(12);
						textTemp.setGravity(Gravity.LEFT);
						textTemp.setText(Html.fromHtml(type[1] + "<br>"));
						guide_info_holder.addView(textTemp);
						textTemp.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else if (type[0].equals("image")) {

						ImageView imageTemp = new ImageView(GuideDescriptionFull_Activity.this);
						// Setting the entry index as the id is what lets getImage find this view.
						// The image's caption follows as entry i+1.
						imageTemp.setId(i);

						new getImage().execute("http://www.guide-service.example/service/v005/mediastorage/" + type[1] + "?width=320&height=460&crop=NO",String.valueOf(i),"0");

						guide_info_holder.addView(imageTemp);

					}

				}

			}

			// Dismissing here means the spinner stays up until every entry has been added. Image
			// downloads continue in the background after that.
			progressDialog.dismiss();
			
		}

		@Override
		protected JSONArray doInBackground(String... params)
		{
			// Any exception from RestClientGet leaves the result null, which the UI step reports
			// as no connection.
			JSONArray result = null;

			String url = params[0];
			try {
				result = RestClientGet.getJSON(url,cxt);
			} catch (Exception e) {
			}

			if (result != null) {

				JSONArray textImages = new JSONArray();

				guideText = new String[result.length()];
				guideImageCaption = new String[result.length()];
				guideImageKey = new String[result.length()];


				// first item is skipped
				for(int i=1;i<result.length();i++){

					try {

						JSONObject json_data = result.getJSONObject(i);

						if (json_data.getString("type").equals("text")) {
							guideFullText.add("text::" + json_data.getString("text"));
						}
						else if (json_data.getString("type").equals("header")) {
							guideFullText.add("header::" + json_data.getString("text"));
						}
						else if (json_data.getString("type").equals("image")) {
							// An image item produces two consecutive entries, the image and then
							// its caption. If the caption key is missing, the image entry has
							// already been added and only the caption is lost.
							guideFullText.add("image::" + json_data.getString("imagekey"));
							guideFullText.add("caption::" + json_data.getString("caption"));
						}
						else if (json_data.getString("type").equals("list")) {
							JSONArray list_JSON = json_data.getJSONArray("items");
							// Each list item becomes its own bullet entry. An empty list adds
							// nothing.
							if (list_JSON.length() >0 ) {
								for (int c = 0; c < list_JSON.length(); c++) {
									guideFullText.add("list::" + list_JSON.getString(c));
								}
							}
						}					

					} catch (JSONException e) {
						// A malformed item, for example one missing its "type" or "text", is
						// logged and skipped, and the loop continues with the next item.
						e.printStackTrace();
					}

				}



			}	
			return result;

		}


	}


}
