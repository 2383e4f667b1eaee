package de.dalrodex.rother_touren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FileIO {
    private static String prefferedPath = null;

    /**
     * Checks the external files directories, starting with the last one, and
     * takes the first volume with enough usable space as standard volume.
     * This is the volume, where all downloaded files will be saved.
     * <p>
     * This method should be called some time before an download is started
     *
     * @param context       , android application context
     * @param expectedSpace , expected needed space, which is needed
     * @return false, if there is no volume with enough space
     */
    @SuppressLint("NewApi")
    public static boolean setPrefferedPath(Context context, int expectedSpace) {
        prefferedPath = getPrimaryPath(context, true, expectedSpace);
        return prefferedPath != null;
    }

    /**
     * Saves a text file at the primary volume.
     *
     * @param fileName , filename like 'foo.txt'
     * @param text     , text which will be saved in the file
     * @param context  , android application context
     * @return true, if operation succeeded
     */
    public static boolean saveFile(String fileName, String text, Context context) {
        boolean answer = true;
        try {
            String root = getPrimaryPath(context);
            File dir = new File(root);
            if (!dir.exists()) {
                dir.mkdirs();
                dir.createNewFile();
            }
            FileWriter fstream = new FileWriter(combinePath(root, fileName), false);
            try (BufferedWriter out = new BufferedWriter(fstream)) {
                out.write(text);
            }
        } catch (Exception e) {
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(text.getBytes());
                fos.flush();
            } catch (Exception eee) {
                answer = false;
            }
        }
        return answer;
    }

    /**
     * @param fileName , filename like 'foo.txt'
     * @param context  , android application context
     * @return content of the file
     */
    public static String loadFile(String fileName, Context context) {

        String readPath = getFilePathToRead(fileName, context);
        File file = readPath == null ? null : new File(readPath);
        if (file == null || !file.exists()) {
            String osmdroidPath = getReadOsmdroidDir(fileName, context);
            file = osmdroidPath == null ? null : new File(osmdroidPath);
            if (file == null || !file.exists())
                file = context.getFileStreamPath(fileName);
            if (!file.exists())
                return "";
        }
        // Read text from file
        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file), 8192)) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (OutOfMemoryError noMoreRam) {
            noMoreRam.printStackTrace();
            return "";
        }
        return text.toString();
    }

    /**
     * Checks the external files directories and their osmdroid subdirectories
     *
     * @param fileName filename like foo.txt
     * @return true, if file exists
     */
    @SuppressLint("NewApi")
    public static boolean fileExists(String fileName, Context context) {
        // check, if file exists as ordinary file
        for (File path : ContextCompat.getExternalFilesDirs(context, null)) {
            if (path != null) {
                File file = new File(combinePath(path.getAbsolutePath(), fileName));
                if (fileExists(context, fileName, file)) {
                    return true;
                }
                // check, if there is a OSMDROID directory with the file
                if (getReadOsmdroidDir(fileName, context) != null)
                    return true;
            }
        }

        return false;
    }

    /**
     * Saves the image at the default volume
     *
     * @param fileName filename like foo.png
     * @param bmp      , image which will be saved
     * @param context  android application context
     */
    public static void saveImage(String fileName, Bitmap bmp, Context context) {
        try {
            String root = getPrimaryPath(context);
            File f = new File(combinePath(root, fileName));
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context android application context
     * @return the path of the primary volume
     */
    public static String getPrimaryPath(Context context) {
        return getPrimaryPath(context, false, -1);
    }

    /**
     * Reads all filepaths and takes address of the file with the newest
     * timestamp
     *
     * @param filename filename like foo.txt
     * @return path to the file with the newest timestamp
     */
    @SuppressLint("NewApi")
    public static String getFilePathToRead(String filename, Context context) {
        String latestFilePath = null;
        Date latestFileTimestamp = null;
        for (File path : ContextCompat.getExternalFilesDirs(context, null)) {
            if (path != null) {
                String path_cmb = combinePath(path.getAbsolutePath(), filename);
                File file = new File(path_cmb);
                if (fileExists(context, filename, file)) {
                    // check for timetamp
                    Date fileTimestamp = new Date(file.lastModified());
                    if (latestFileTimestamp == null
                            || fileTimestamp.compareTo(latestFileTimestamp) > 0) {
                        latestFileTimestamp = fileTimestamp;
                        latestFilePath = path_cmb;
                    }
                }
            }
        }
        return latestFilePath;
    }

    /**
     * Checks, if the file exists at the file's path or at the internal
     * directory of the application.
     *
     * @param context  android application context
     * @param filename filename like foo.txt
     * @param file     , file, whose existence will be checked
     * @return true, if file exists
     */
    private static boolean fileExists(Context context, String filename, File file) {
        if (!file.exists()) {
            // check, if there is an app-private file with the file
            try {
                FileInputStream fos = context.openFileInput(filename);
                if (fos != null) {
                    fos.close();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the preferred path if set. Otherwise checks the external files
     * directories, starting with the last one, and takes the first one that
     * has enough usable space, if space shall be considered.
     *
     * @param context       , android application context
     * @param considerSpace , if it shall check for the needed space
     * @param expectedSpace , expected needed space, needs considerSpace to be true
     * @return path of the primary volume, or null if none fits
     */
    @SuppressLint("NewApi")
    private static String getPrimaryPath(Context context, boolean considerSpace, int expectedSpace) {
        if (prefferedPath == null) {

            List<File> paths = Arrays.asList(ContextCompat.getExternalFilesDirs(context, null));
            Collections.reverse(paths);
            for (File path : paths) {
                if (path != null
                        && !(considerSpace && Build.VERSION.SDK_INT >= 9 && path
                        .getUsableSpace() < expectedSpace))
                    return path.getAbsolutePath();
            }
            return null;
        } else
            return prefferedPath;
    }

    /**
     * Combines path with filename
     * @param path , path to the directory
     * @param filename , filename like foo.txt
     * @return path with filename
     */
    private static String combinePath(String path, String filename) {
        return path + File.separator + filename;
    }

    /**
     * Get path to save a file at primary volume
     *
     * @param filename filename like foo.txt
     * @param context  android application context
     * @return path with filename at primary volume
     */
    public static String getFilePathToSave(String filename, Context context) {
        return combinePath(getPrimaryPath(context), filename);
    }

    /**
     * Get subdirectory osmdroid at the primary directory
     *
     * @param context android application context
     * @return path to the osmdroid directory
     */
    public static String getSaveOsmdroidDir(Context context) {
        return getPrimaryPath(context) + "/osmdroid";
    }

    /**
     * Searches the osmdroid subdirectories for the file and takes the one
     * with the newest timestamp
     *
     * @param filename filename like foo.txt
     * @param context  android application context
     * @return path to the newest file in an osmdroid directory, or null
     */
    public static String getReadOsmdroidDir(String filename, Context context) {
        String latestFilePath = null;
        Date latestFileTimestamp = null;
        for (File path : ContextCompat.getExternalFilesDirs(context, null)) {
            if (path != null) {
                String path_cmb = combinePath(path.getAbsolutePath() + "/osmdroid", filename);
                File file = new File(path_cmb);
                if (fileExists(context, filename, file)) {
                    // check for timestamp
                    Date fileTimestamp = new Date(file.lastModified());
                    if (latestFileTimestamp == null || fileTimestamp.compareTo(latestFileTimestamp) > 0) {
                        latestFileTimestamp = fileTimestamp;
                        latestFilePath = path_cmb;
                    }
                }
            }
        }
        return (latestFilePath);
    }

    /**
     * @param context android application context
     * @return path of the cache of the primary directory
     */
    public static String getCacheDirString(Context context) {
        File file = new File(getSaveOsmdroidDir(context) + "/tiles");
        boolean exists;
        if (file.exists())
            exists = true;
        else
            exists = file.mkdirs();
        return exists ? file.getAbsolutePath() : null;
    }
}
