/*
 * Shows one locally stored image full screen. onCreate reads the imgFileName extra and starts
 * readLocalImage, which decodes the file on a background thread. On success the bitmap fills the
 * ImageView and a tap closes the activity with a fade; on failure a dialog that back cannot
 * dismiss closes the activity once confirmed. getImage follows the same pattern with a connection
 * message, decoding the name passed to it. The running task is kept in imageTask so onDestroy can
 * cancel it.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Single_Image_View_Activity extends Activity {

	private Context cxt;

	ImageView theImage = null;

	AsyncTask  imageTask, restfulTask;

	String imgFileName  = null;
	String imgURL		= null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageview_single_full);

		// Kept so the inner tasks and their dialogs can use the activity as context.
		cxt 			= this;

		theImage 		= (ImageView) findViewById(R.id.img_single_image_max);

		// Prepare needed data objects
		Bundle extras 	= getIntent().getExtras();

		if (extras != null) 
		{	
			imgFileName 		= extras.getString("imgFileName");
			imgURL				= extras.getString("imgURL");

			// Without an imgFileName extra no task starts and the view stays empty.
			if(imgFileName != null)
			{
				readLocalImage getImage = new readLocalImage();
				imageTask = getImage.execute(new String[] { imgFileName });
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling keeps onPostExecute from running after the activity is destroyed; AsyncTask
		// calls onCancelled instead.
		if (imageTask!=null)			imageTask.cancel(true);
		System.gc();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	private void unbindDrawables(View view) {
		
	}
	
	@Override
	  protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	  }

	/**
	 * Takes the file name from the activity field imgFileName, not from the arguments given to
	 * execute.
	 */
	private class readLocalImage extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap=null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null bitmap comes from a missing or undecodable file.
            if (result == null) {
                AlertDialog.Builder alertDialogBuilder = new   AlertDialog.Builder(cxt);

                // Set title
                alertDialogBuilder.setTitle("Information");
                // Set dialog message
                alertDialogBuilder
                        .setMessage("Das Bild konnte nicht geladen werden")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                					    Single_Image_View_Activity.this.finish();
                                    }
                                });
                // Create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Show it
                alertDialog.show();
            }


            if (result != null) {
                if (theImage != null) {
                    theImage.setImageBitmap(result);
                }

                // overridePendingTransition right after finish replaces the exit animation with a
                // fade.
                theImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        System.gc();
                        Single_Image_View_Activity.this.finish();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                });
            }
        }

        @Override
        protected Bitmap doInBackground(String... urlString) {

            if(imgFileName != null)
            {
                // decodeFile returns null when the path holds no decodable image, which
                // onPostExecute treats as failure.
                bitmap = BitmapFactory.decodeFile(FileIO.getFilePathToRead(imgFileName, cxt));
            }

            if (bitmap == null) {

            }
            return bitmap;
        }
    }


	/**
	 * 
	 * Inner class for getting bitmap concerned of imageURL passed in execute ()
	 * 
	 *
	 */
	private class getImage extends AsyncTask<String, Integer, Bitmap> {
		int position=0;
		Bitmap bitmap=null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result == null) {
				AlertDialog.Builder alertDialogBuilder = new   AlertDialog.Builder(cxt);
				
				// Set title
				alertDialogBuilder.setTitle("Information");
		 
				// Set dialog message
				alertDialogBuilder
					.setMessage("Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								    Single_Image_View_Activity.this.finish();
								}
							});
				// Create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// Show it
				alertDialog.show();
			}


			if (result != null) {
				if (theImage != null) {
					theImage.setImageBitmap(result);
				}
			}
		}	

		@Override
		protected Bitmap doInBackground(String... urlString) {
			// Only the first argument is used, as a name resolved by FileIO.getFilePathToRead.
			String imageURL = urlString[0];

			bitmap = BitmapFactory.decodeFile(FileIO.getFilePathToRead(imageURL, cxt));

			return bitmap;
		}
	}

}
