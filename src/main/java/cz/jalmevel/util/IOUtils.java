package cz.jalmevel.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.taltevik.ImporterException;
import org.taltevik.StorageHelper;

/**
 * File and stream helpers.
 */
public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Closes the stream, reader or writer and ignores a failure; null is allowed.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do with a failed close
            }
        }
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Creates the directory with its missing parents.
     *
     * @return true when the directory exists afterwards
     */
    public static boolean ensureDirExists(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Copies the stream into the file and closes the stream. A failed copy leaves no file behind.
     *
     * @return true when the whole stream was written
     */
    public static boolean copyFile(InputStream in, File dest) {
        if (in == null || dest == null) {
            closeSilently(in);
            return false;
        }
        OutputStream out = null;
        try {
            ensureDirExists(dest.getParentFile());
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy into " + dest, e);
            closeSilently(out);
            dest.delete();
            return false;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * Throws unless external storage is mounted: for writing when writable is true, else at least
     * read-only.
     *
     * @throws ImporterException with DISK_WRITE_ERROR
     */
    public static void checkExternalStorageState(boolean writable) {
        String state = Environment.getExternalStorageState();
        boolean ok = Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
        if (!ok) {
            throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR,
                    "External storage is not available" + (writable ? " for writing" : "") + ": " + state);
        }
    }

    /**
     * Copies the asset folder, with its subfolders, to the same relative path in the storage of
     * {@link StorageHelper} (which must be initialised): asset "Caches/a/b.png" becomes the file
     * that {@code StorageHelper.findFile("a/b.png")} finds.
     *
     * @throws IOException when an asset cannot be read or a file cannot be written
     */
    public static void copyAssetsFolderUsingStorageHelper(Context context, String assetFolder) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetFolder);
        if (names == null || names.length == 0) {
            // an empty listing is a file (or an empty folder, which open() rejects)
            copyAssetUsingStorageHelper(assets, assetFolder);
            return;
        }
        for (String name : names) {
            copyAssetsFolderUsingStorageHelper(context, assetFolder + "/" + name);
        }
    }

    private static void copyAssetUsingStorageHelper(AssetManager assets, String assetPath) throws IOException {
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            // an empty folder
            return;
        }
        File target = StorageHelper.getInstance().saveFile(assetPath, assetSize(assets, assetPath, in));
        if (target == null) {
            closeSilently(in);
            throw new IOException("No space for " + assetPath);
        }
        if (!copyFile(in, target)) {
            throw new IOException("Cannot copy asset " + assetPath + " to " + target);
        }
    }

    /**
     * Exact size of an uncompressed asset; for a compressed one the bytes readable without
     * blocking, as an estimate for the space check.
     */
    private static long assetSize(AssetManager assets, String assetPath, InputStream in) throws IOException {
        try {
            AssetFileDescriptor fd = assets.openFd(assetPath);
            long length = fd.getLength();
            fd.close();
            return length;
        } catch (IOException e) {
            return in.available();
        }
    }
}
