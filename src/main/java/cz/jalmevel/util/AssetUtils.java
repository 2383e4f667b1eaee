/*
 * Turns bundled APK assets into forms other code can use: a real file on storage, a raw stream, or
 * path strings for viewers and image loaders. getFSFile copies an asset under the "copied_assets"
 * prefix through StorageHelper only when no copy is found or its length differs from the asset's,
 * so later calls reuse the copy. isFileCopied checks that same prefixed path without opening the
 * asset. The path helpers only build strings.
 */
package cz.jalmevel.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import cz.jalmevel.BaseApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.taltevik.StorageHelper;

/**
 * Utilities convert application assets to various needed file types
 */
public class AssetUtils {

    public static final String TAG = AssetUtils.class.getName();

    public static final String FILESYSTEM_ASSETS_PATH = "copied_assets";

    public static boolean isFileCopied(String assetPath)
    {
        // Uses the same prefixed relative path that getFSFile looks up, so both agree on what
        // counts as copied.
        File file = StorageHelper.getInstance().findFile(FILESYSTEM_ASSETS_PATH + "/" + assetPath);

        return file != null && file.exists();
    }


    /**
     * Gets file from assets folder. If not present on filesystem, it has to be extracted, if it fails, null will be returned
     */
    public static File getFSFile(String assetPath)
    {
        File ret = null;

        Log.d(TAG, "Finding asset file " + assetPath);
        AssetFileDescriptor fileDescriptor = null;
        try
        {
            AssetManager assetManager = BaseApp.getContext().getAssets();
            try
            {
                // Opened first so a missing asset returns null before any storage lookup or write
                // happens.
                fileDescriptor = assetManager.openFd(assetPath);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Asset file " + assetPath + " not found is APK asset folder", e);
                return null;
            }

            String assetPathFS = FILESYSTEM_ASSETS_PATH + "/" + assetPath;
            StorageHelper storageHelper = StorageHelper.getInstance();
            ret = storageHelper.findFile(assetPathFS);
            // Length equality is the only staleness check: a 1024-byte asset with an existing
            // 900-byte copy is copied again, while a same-length copy with different content is
            // kept.
            if (ret == null || fileDescriptor.getLength() != ret.length())
            {
                if (ret != null)
                    Log.d(TAG, "Asset file already copied but wrong size "+fileDescriptor.getLength()+" vs"+ret.length());
                // A null destination from StorageHelper skips the copy and the method returns
                // null.
                ret = storageHelper.saveFile("Caches/" + assetPathFS, fileDescriptor.getDeclaredLength());

                if (ret != null)
                {
                    // The parent directory must exist before copyFile can write the new file.
                    IOUtils.ensureDirExists(ret.getParentFile());

                    InputStream inputStream = fileDescriptor.createInputStream();
                    IOUtils.copyFile(inputStream, ret);
                }
            }
            else
                Log.d(TAG, "Asset file already copied");

            return ret;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error while opening asset file " + assetPath, e);
            return null;
        }
        finally
        {
            // Runs on every exit path; it stays null when openFd failed, and errors while closing
            // are ignored.
            if (fileDescriptor != null)
                try
                {
                    fileDescriptor.close();
                }
                catch (Exception e)
                {
                    /* not intereseted here */
                }
        }

    }


    public static InputStream getInputStream(String assetPath)
    {
        Log.d(TAG, "Finding asset file " + assetPath);
        InputStream inputStream = null;
        AssetManager assetManager = BaseApp.getContext().getAssets();
        try
        {
            // The caller owns the returned stream and must close it.
            inputStream = assetManager.open(assetPath);
            return inputStream;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Asset file " + assetPath + " not found is APK asset folder", e);
            return null;
        }
    }



    public static String getWebViewPath(String assetPath)
    {
        return "file:///android_asset/" + assetPath;
    }
    public static String getPicassoPath(String assetPath)
    {
        return "file:///android_asset/" + assetPath;
    }
    public static File getWebViewFile(String assetPath)
    {
        return new File(getWebViewPath(assetPath));
    }
    public static String getImagesPath(String assetPath)
    {
        return "assets:///" + assetPath;
    }
    public static File getImagesFile(String assetPath) { return new File(getImagesPath(assetPath)); }

}
