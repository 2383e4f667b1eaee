/*
 * Runs a settings screen with four actions: opening bookmarks, redeeming a voucher, wiping locally
 * stored map and content data, and going back. Voucher redemption first checks connectivity. It
 * then collects a code in a dialog and hands it, with the service address, to the getVoucher
 * background task. That task redeems the code, fetches the user's purchased packages, records
 * their collection ids in preferences, unlocks their tours through Bookmarks and opens a web page
 * at the returned address. The local wipe deletes two directories recursively and, once the user
 * confirms the success dialog, resets the stored guide and tour download lists.
 */
package de.dalrodex.rother_touren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalrodex.rother_touren.util.Bookmarks;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyRother menu
 * In this menu some basic settings can be changed or activated, like deleting all downloaded data or redeeming a voucher
 *
 */
public class MyRother_Activity extends Activity {
	/**
	 * Set to this activity in onCreate. The anonymous listeners and the background task use it as
	 * their context, so none of them may run before onCreate assigns it.
	 */
	Context cxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myrother);
		cxt = this;
		
		try {
			// Looks up the package's own version name. If the lookup fails, the version label
			// keeps its layout text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView  version = (TextView) findViewById(R.id.tv_myrother_version);
			version.setText("Rother " +  versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		RelativeLayout btnAlbum = (RelativeLayout)findViewById(R.id.rl_myrother_album_btn);
		btnAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bookmarktour
				Intent album = new Intent(cxt, Bookmark_Activity.class);
				startActivity(album);
				
			}
		});
		
		
		RelativeLayout btnVoucher = (RelativeLayout)findViewById(R.id.rl_myrother_voucher_btn);
		btnVoucher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A result below 1 from checkConnection counts as no connection, so the voucher
				// dialog is offered only when it returns 1 or more.
				if(TilepackDownloader.checkConnection(cxt) < 1){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
					alertDialogBuilder.setTitle("Keine Verbindung");
					alertDialogBuilder
						.setMessage("Keine Verbindung zum Internet. Bitte überprüfe Deine Verbindung und versuche es noch einmal.")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog,int id) {

							alertdialog.cancel();

						} // button click
						}); // set positive button
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {

					// The field is final so that the positive-button listener can read the typed
					// code when the dialog is confirmed.
					final EditText txtVoucher = new EditText(cxt);
			    	txtVoucher.setHint("");
					// Set an EditText view to get user input 
					  String title = cxt.getResources().getString(R.string.gutscheineinloesen);
					  String message = cxt.getResources().getString(R.string.ihrgutscheincode);
					  String positive = cxt.getResources().getString(R.string.einloesen);
					  String negative = cxt.getResources().getString(R.string.abbrechen);
					  
					  new AlertDialog.Builder(cxt)
					  .setTitle(title)
					  .setMessage(message)
					  .setView(txtVoucher)
					  .setPositiveButton(positive, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
						  String code = txtVoucher.getText().toString();
						  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
						  prefs.getString("username", null);
						  prefs.getString("password", null);
						  
						  
						  // Parameters go in the order the task reads them: the endpoint address
						  // first, the code second. The code is sent exactly as typed, so an empty
						  // field is still submitted.
						  new getVoucher().execute("https://www.touren-service.example/service/v005/finance/voucher/action/", code);
						  
						  }
						  }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  // Canceled.
						  }
					}).show();
				}
			}
		});
		
		
		RelativeLayout btndelete = (RelativeLayout)findViewById(R.id.rl_myrother_deleteLocal_btn);
		btndelete.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyRother_Activity.this);
				alertDialogBuilder.setTitle("Achtung!");
				alertDialogBuilder
					.setMessage("Mit dieser Funktion löschen Sie alle lokal gespeicherten Daten wie Karten, Bilder und Texte.\n\nSind Sie sicher?")
					.setCancelable(false)
					.setNegativeButton("LÖSCHEN",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						try{
							
							// The map tile directory is removed before the primary path. If
							// anything in this block throws, the error dialog appears instead and
							// the preference lists stay untouched.
							File temp = new File(FileIO.getSaveOsmdroidDir(MyRother_Activity.this));
							deleteRecursive(temp);
							File temp1 = new File(FileIO.getPrimaryPath(MyRother_Activity.this));
							deleteRecursive(temp1);
							
							AlertDialog alertDialog1 = new AlertDialog.Builder(
							MyRother_Activity.this).create();
							alertDialog1.setTitle("Erfolg");
							alertDialog1.setMessage("Lokale Dateien wurden erfolgreich gelöscht");
							alertDialog1.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									// The download bookkeeping is reset only when the user taps OK
									// on the success dialog: downloadedGuides becomes an empty
									// string and downloadedTours becomes an empty JSON array,
									// written as "[]".
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
									SharedPreferences.Editor spe = prefs.edit();
									
									spe.putString("downloadedGuides", "");
									ArrayList <String> downloadedTours = new ArrayList<String>();

									spe.putString("downloadedTours", new JSONArray(downloadedTours).toString());
									spe.commit();
									
									alertDialog1.dismiss();
									
								}
							});
							alertDialog1.show();

						}
						catch (Exception e){
							//things went south
							AlertDialog alertDialog2 = new AlertDialog.Builder(
									MyRother_Activity.this).create();
									alertDialog2.setTitle("Fehler");
									alertDialog2.setMessage("Es konnten nicht alle lokalen Dateien gelöscht werden");
									alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog2.dismiss();
										}
									});
									alertDialog2.show();
							
						}

					}
				  })
				
				.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();									
				}
				});
				
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

				
			}
		});
		
		
		Button btnback = (Button)findViewById(R.id.btn_back_myrother);
		
		btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRother_Activity.this.finish();				
			}
		});
	}
	
	/**
	 * Deletes only the direct children of the given directory and does not descend into
	 * subdirectories. It always returns true, whatever happened to the files.
	 */
	public boolean emptyDir(String directoryName){
		File directory = new File(directoryName);
		final File[] files = directory.listFiles();
	    for (File f : files) {
	        try {
	            f.delete();
	        } catch (Exception e) {
	            Log.e("error deleting",e.getMessage());
	        }
	        if(!f.delete())
	        {
	            System.out.println("Failed to delete "+f);

	        }

	    }
	    
	    return true;
	}
	 /**
	  * Works depth first, deleting children before their directory, because File.delete removes a
	  * directory only once it is empty. Return values are ignored, so failures produce no signal.
	  */
	 void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing drawable callbacks and detaching children before the activity goes lets the
		// drawables be released along with the view tree.
		unbindDrawables(findViewById(R.id.ll_myrother_activity));
		System.gc();
	}

	/**
	 * Recurses into every child before calling removeAllViews on the group, because the children
	 * can be reached through getChildAt only until they are removed.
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
	        // Inflate the menu items for use in the action bar
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
	        
	        // Hides this screen's own entry, so the menu cannot reopen the activity it is shown
	        // from.
	        menu.findItem(R.id.menu_meinrother).setVisible(false);
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	       switch (item.getItemId())
	         {
	         case R.id.menu_meinrother:

	     		Intent myrother = new Intent(cxt, MyRother_Activity.class);
	     		startActivity(myrother);
	         	break;
	         case R.id.menu_guides:

	     		Intent guides = new Intent(cxt, Guides_Activity.class);
	     		startActivity(guides);
	         	break;
	                 
	         case R.id.menu_karte:
	         	Intent map = new Intent(cxt, Main_Map_Activity.class);
	     		startActivity(map);
	     		break;
	         case R.id.menu_exit:

	     		// Exit returns to Main_Activity with CLEAR_TOP, which drops the activities above
	     		// it from the stack. It passes the "Exit me" flag for that activity to act on, and
	     		// this activity also finishes.
	     		Intent intent = new Intent(this, Main_Activity.class);
	     		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     		intent.putExtra("Exit me", true);
	     		startActivity(intent);
	     		finish();
	         	break;
	         
	         default:
	             break;
	         }
	       return false;
	     }
	
	/**
	 * Runs redemption off the UI thread. doInBackground does all the network and preference work
	 * and sets success, while onPostExecute only reports failure; on success, the web page started
	 * from the background is the user's feedback.
	 */
	private class getVoucher extends AsyncTask<String,Integer, String>{
		boolean success = false;
		@Override
		protected void onPreExecute(){

		}

		@Override
		protected void onPostExecute(String  result){
			// Reads the flag set in doInBackground. A null answer from redeemVoucher, whatever its
			// cause, ends up here as an invalid-code message.
			if(!success){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
				alertDialogBuilder.setTitle("Fehler");
				alertDialogBuilder
					.setMessage("Der Gutscheincode ist ungültig. Bitte prüfe, ob sich ein Tippfehler eingeschlichen hat.")
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface alertdialog,int id) {

						alertdialog.cancel();

					} // button click
					}); // set positive button
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}


		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String code = params[1];
		
			
			 // A non-null result counts as a redeemed voucher and is also the address shown later
			 // in the web view.
			 String urlSuccess = RestClientPut.redeemVoucher(cxt, url,code);
			
			 if(urlSuccess != null){
				success = true;
				
				ArrayList <String>localPurchases = new ArrayList<String>();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		  		// localPurchases holds a JSON array of strings. Earlier entries are loaded first
		  		// so that the new ids are appended to them rather than replacing them.
		  		String purchasesString = prefs.getString("localPurchases", null);
				
				JSONArray purchasesJSON = null;
				if(purchasesString != null){
					try {
						purchasesJSON = new JSONArray(purchasesString);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						for(int c = 0; c<purchasesJSON.length(); c++){
							localPurchases.add(purchasesJSON.getString(c));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				

				String[] purchasedGuideID = null;
				
				
				String username = prefs.getString("username", null);
				
				// Fetches the purchased packages with the stored username in the path. Each array
				// element is expected to hold a collectionProduct object with a collectionId.
				String purchasedGuidesString = RestClientGet.getAuth(cxt, "https://www.touren-service.example/service/v005/users/"+username+"/finance/packages/");

				 
				if(purchasedGuidesString != null){
					JSONArray purchasedGuidesJSON = null;
					try {
						purchasedGuidesJSON = new JSONArray(purchasedGuidesString);
						
						// The array is sized to the whole response, so an element that fails to
						// parse leaves null at its index. The loop below appends every slot as it
						// is.
						purchasedGuideID = new String[purchasedGuidesJSON.length()];
						for(int i = 0; i<purchasedGuidesJSON.length(); i++){
							JSONObject json_data;
							try {
								json_data = purchasedGuidesJSON.getJSONObject(i);
								JSONObject guideIdJSON = json_data.getJSONObject("collectionProduct");
								purchasedGuideID[i] = guideIdJSON.getString("collectionId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
				}
			}
				// save tours to be unlocked along the correct guideID
				if(purchasedGuideID != null){
					// Every package the user owns is added, not only the one from this voucher, so
					// ids already stored can appear again. For example, stored ["a"] plus packages
					// a and b gives ["a","a","b"].
					for(String s: purchasedGuideID){
						localPurchases.add(s);
						Bookmarks.changeToursFullToTrue(cxt, s);
					}
				}
				
				SharedPreferences.Editor spe = prefs.edit();
				
				spe.putString("localPurchases", new JSONArray(localPurchases).toString());
				// commit writes synchronously; because this runs on the background thread, the
				// write does not block the UI.
				spe.commit();
			
				Intent webView = new Intent(cxt, 
						 WebView_Activity.class);
				// The web view receives the redemption result as its url, along with a fixed
				// German title saying the voucher was redeemed.
				webView.putExtra("url", urlSuccess);
				webView.putExtra("title","Gutschein eingelöst");
				startActivity(webView);
			}else{
				success = false;
			}
		// The return value is never used; onPostExecute decides only on success.
		return null;
		}
		
		
	}
}
