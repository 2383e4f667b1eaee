/*
 * Imports a GPX track handed to the activity as an intent URI. The content is first copied into a
 * file under the storage helper's "Caches/" folder that does not already exist. Content URIs are
 * read through the content resolver, which also supplies the display name and size from
 * OpenableColumns; any other URI is treated as a file path. The copy is then parsed and saved on a
 * background thread, and the app navigates to the new tour's map. createTrack sets filenameReal on
 * the worker thread, and the UI thread reads it afterwards.
 */
package de.dalrodex.rother_touren;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;

import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;

import de.dalrodex.rother_touren.recording.gpx.Gpx;
import de.dalrodex.rother_touren.utils.SaveTourHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.taltevik.StorageHelper;

public class ImportTrackActivity extends BaseActivity {

	private String filenameReal;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showProgressBar();

		// Import only on first creation, so a recreated activity does not import the same track
		// again.
		if(savedInstanceState == null) {
			String filename = "Imported tour";
			Uri uri = getIntent().getData();
			if(uri != null) {
				File cacheFile = null;
				if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
					try {
						// Fallback cache name built from the current time in milliseconds, used
						// when the provider gives no usable display name.
						String cacheName = CalendarUtils.now().getTime() + ".gpx";
						// Size hint of 100000 bytes, used when the provider reports no SIZE column
						// value.
						long filesize = 100000 /*100KB*/;
						ContentResolver resolver = getContentResolver();
						Cursor returnCursor =
								resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
						// read the display name and size of the shared content, if provided
						try {
							if(returnCursor != null && returnCursor.moveToFirst()) {
								if(!returnCursor.isNull(0)) {
									filename = returnCursor.getString(0);
									// getName strips directory parts, e.g. "a/b/tour.gpx" becomes
									// "tour.gpx". Empty, "." and ".." names are rejected, so the
									// cache name stays a single file name.
									String baseName = new File(filename).getName();
									if(StringUtils.isNotEmpty(baseName) && !".".equals(baseName) && !"..".equals(baseName)) {
										cacheName = baseName;
									}
								}
								if(!returnCursor.isNull(1)) {
									filesize = returnCursor.getLong(1);
								}
							}

							cacheFile = StorageHelper.getInstance().saveFile("Caches/" + cacheName, filesize);
							int copyAttempt = 1;
							// While the name is taken, this tries "copy1-tour.gpx",
							// "copy2-tour.gpx" and so on. It stops at a file that does not exist
							// yet, or at null.
							while(cacheFile != null && cacheFile.exists()) {
								cacheFile = StorageHelper.getInstance().saveFile("Caches/copy" + copyAttempt++ + "-" + cacheName, filesize);
							}
							if(cacheFile != null) {
								IOUtils.copyFile(resolver.openInputStream(uri), cacheFile);
							}
						} finally {
							if(returnCursor != null)
								returnCursor.close();
						}
					} catch(FileNotFoundException e) {
						// content could not be opened, nothing to import
						cacheFile = null;
					}
				} else if(StringUtils.isNotEmpty(uri.getPath())) {
					// otherwise treat the URI as a plain file path
					File chosenFile = new File(uri.getPath());
					cacheFile = StorageHelper.getInstance().saveFile("Caches/" + chosenFile.getName(), chosenFile.length());
					int copyAttempt = 1;
					while(cacheFile != null && cacheFile.exists()) {
						cacheFile = StorageHelper
								.getInstance()
								.saveFile("Caches/copy" + copyAttempt++ + "-" + chosenFile.getName(), chosenFile.length());
					}
					if(cacheFile != null) {
						BufferedInputStream bis = null;
						try {
							bis = new BufferedInputStream(new FileInputStream(chosenFile));
							IOUtils.copyFile(bis, cacheFile);
						} catch(Exception e) {
							cacheFile = null;
						} finally {
							IOUtils.closeSilently(bis);
						}
					}
				}
				if(cacheFile != null && cacheFile.exists()) {
					final File copyFinal = cacheFile;
					final String tourNameFinal = filename;
					AsyncTask.execute(new Runnable() {
						@Override
						public void run() {
							// Every ".gpx" in the name is removed, e.g. "Walk.gpx" becomes "Walk".
							// A result of 0 means parsing or saving failed.
							final int tourId = createTrack(copyFinal, tourNameFinal.replace(".gpx", ""));
							if(tourId != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Falls back to the file-derived name if createTrack left
										// filenameReal empty.
										if(StringUtils.isEmpty(filenameReal)) {
											filenameReal = tourNameFinal.replace(".gpx", "");
										}
										getNavigationController().navigateToTourMap(tourId, filenameReal, false);
									}
								});
							} else {
								Toasts.showShortToast("Import was not succesfull");
								finish();
							}
						}
					});
				} else {
					Toasts.showShortToast("Import was not succesfull");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always leads to the dashboard instead of the previous screen.
		DashboardActivity.Companion.start(this);
		finish();
	}

	/**
	 * Returns 0 when the GPX cannot be parsed. Otherwise it returns the id that saveImportedTour
	 * gives. The track's own name is preferred over the file name.
	 */
	private int createTrack(File gpxFile, String tourNameFinal) {

		Gpx gpx = Gpx.parseGpx(gpxFile);
		if(gpx == null) {
			return 0;
		} else {
			filenameReal = StringUtils.isNotEmpty(gpx.getName()) ? gpx.getName() : tourNameFinal;
			return SaveTourHelper.INSTANCE.saveImportedTour(gpx, filenameReal);
		}
	}
}
