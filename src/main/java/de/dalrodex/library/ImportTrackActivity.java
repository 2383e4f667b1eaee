/*
 * Imports a GPX track opened through an intent URI. The track is first copied into a uniquely
 * named file under Caches/ using StorageHelper. A background task then parses the copy and saves
 * it as a tour, and the UI thread opens that tour's detail screen with its parent back stack.
 * filenameReal is shared state: createTrack writes it on the background thread and the UI callback
 * reads it afterwards. The import runs only on first creation, so a recreated activity does not
 * import again.
 */
package de.dalrodex.library;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;

import de.dalrodex.library.recording.gpx.Gpx;
import de.dalrodex.library.utils.SaveTourHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.taltevik.StorageHelper;

public class ImportTrackActivity extends BaseActivity {

    private String filenameReal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showProgressBar();

        if (savedInstanceState == null) {

            final Uri data = getIntent().getData();
            if (data != null) {

                boolean failed;
                // Kept as the tour name when the provider gives no display name, and always for
                // file-path URIs.
                @Nullable String filenameInitial = "Imported tour";
                String tempFilename = "tour_temp.gpx";
                File tourTemp = null;

                // Passed to saveFile as the size when the provider reports no size.
                long filesize = 100000;

                if (ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {

                    try {
                        // Fallback name built from the current time in milliseconds, used when the
                        // provider has no display name.
                        tempFilename = CalendarUtils.now().getTime() + ".gpx";

                        final ContentResolver contentResolver = getContentResolver();
                        // The projection fixes column 0 as the display name and column 1 as the
                        // size, matching the indexes used below.
                        try (final Cursor cursor = contentResolver.query(data, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = 0;
                                if (!cursor.isNull(columnIndex)) {
                                    tempFilename = fileNameOf(cursor.getString(columnIndex), tempFilename);
                                    filenameInitial = tempFilename;
                                }

                                columnIndex = 1;
                                if (!cursor.isNull(columnIndex)) {
                                    filesize = cursor.getLong(columnIndex);
                                }
                            }

                            tourTemp = StorageHelper.getInstance().saveFile("Caches/" + tempFilename, filesize);
                            int firstCopy = 1;
                            // Tries copy1-, copy2- and so on until the name is free. Example: if
                            // "walk.gpx" exists, "copy1-walk.gpx" is tried, then "copy2-walk.gpx".
                            // Each candidate is built from tempFilename, so the prefixes do not
                            // pile up.
                            while (tourTemp != null && tourTemp.exists()) {
                                tourTemp = StorageHelper.getInstance().saveFile("Caches/" + "copy" + firstCopy + "-" + tempFilename, filesize);
                                firstCopy++;
                            }

                            if (tourTemp != null) {
                                InputStream in = contentResolver.openInputStream(data);
                                IOUtils.copyFile(in, tourTemp);
                            }
                        }

                    } catch (FileNotFoundException e) {
                        tourTemp = null;
                    }

                } else {
                    // Non-content URIs are read as a direct file path. The cached copy keeps that
                    // file's name.
                    String path = data.getPath();
                    if (StringUtils.isNotEmpty(path)) {
                        File f = new File(path);
                        tourTemp = StorageHelper.getInstance().saveFile("Caches/" + f.getName(), f.length());

                        int firstCopy = 1;
                        while (tourTemp != null && tourTemp.exists()) {
                            tourTemp = StorageHelper.getInstance().saveFile("Caches/" + "copy" + firstCopy + "-" + f.getName(), f.length());
                            firstCopy++;
                        }

                        if (tourTemp != null) {
                            BufferedInputStream in = null;
                            try {
                                in = new BufferedInputStream(new FileInputStream(f));
                                IOUtils.copyFile(in, tourTemp);
                            } catch (Exception e) {
                                tourTemp = null;
                            } finally {
                                IOUtils.closeSilently(in);
                            }
                        }
                    } else {
                        tourTemp = null;
                    }
                }

                // The import counts as failed when no target file was obtained or the copy left no
                // file behind.
                failed = tourTemp == null || !tourTemp.exists();

                if (!failed) {
                    File copyFinal = tourTemp;
                    String tourNameFinal = filenameInitial;
                    // Parsing and saving run on AsyncTask's serial background executor, off the
                    // main thread.
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            final String tourName = tourNameFinal;
                            // Every ".gpx" in the name is removed, so "hike.gpx" becomes "hike".
                            // An id of 0 means parsing or saving failed.
                            final int id = createTrack(copyFinal, tourName.replace(".gpx", ""));
                            if (id != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // createTrack has already set filenameReal. This fallback
                                        // applies only when both the GPX name and the passed name
                                        // were empty.
                                        if (StringUtils.isEmpty(filenameReal))
                                            filenameReal = tourName.replace(".gpx", "");

                                        Intent intentDetail = MyTourenActivity.Companion.intentToDetail(ImportTrackActivity.this, id, filenameReal);
                                        intentDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The parent stack is rebuilt, so leaving the detail
                                        // screen returns through its declared parents.
                                        TaskStackBuilder.create(ImportTrackActivity.this)
                                                .addNextIntentWithParentStack(intentDetail)
                                                .startActivities();

                                        Toasts.showShortToast(R.string.tour_saved_message);
                                        finish();
                                    }
                                });

                            } else {
                                Toasts.showShortToast("Import was not succesfull");
                                finish();
                            }

                        }
                    });

                } else {
                    // On this path the activity does not finish and the progress bar stays. Back
                    // then leads to the dashboard.
                    Toasts.showShortToast("Import was not succesfull");
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        DashboardActivity.Companion.start(this);
        finish();
    }

    /**
     * Keeps only the last path segment, so "dir/walk.gpx" becomes "walk.gpx". An empty name, "."
     * or ".." returns the fallback instead.
     */
    private static String fileNameOf(String displayName, String fallback) {
        String name = new File(displayName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return fallback;
        }
        return name;
    }

    /**
     * Prefers the name inside the GPX over the file-based name and stores it in filenameReal as a
     * side effect. Returns 0 when parsing gives null.
     */
    private int createTrack(File f, String tempFilename) {
        int tour_id;
        Gpx gpx = Gpx.parseGpx(f);
        if (gpx != null) {
            if (StringUtils.isNotEmpty(gpx.getName()))
                filenameReal = gpx.getName();
            else
                filenameReal = tempFilename;

            tour_id = SaveTourHelper.INSTANCE.saveImportedTour(gpx, filenameReal);
        } else
            tour_id = 0;
        return tour_id;
    }

}
