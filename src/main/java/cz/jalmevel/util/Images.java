package cz.jalmevel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding and encoding of bitmap files.
 */
public class Images {

    private static final String TAG = Images.class.getSimpleName();

    /**
     * Decodes the image file scaled down by a power of two while it stays at least width x height;
     * a null width or height decodes it at full size.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap decodeBitmap(Integer width, Integer height, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width != null && height != null && width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return the bitmap, or null when the file is missing or cannot be decoded
     */
    public static Bitmap decodeBitmap(File file) {
        if (!IOUtils.isFileExists(file)) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes the bitmap as PNG; a failed write leaves no file behind.
     *
     * @return true when written
     */
    public static boolean encodeBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        OutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            out = null;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            written = false;
        } finally {
            IOUtils.closeSilently(out);
            if (!written) {
                file.delete();
            }
        }
        return written;
    }

    /**
     * Largest power of two that keeps both sides at least the requested size, e.g. 4000x3000 for
     * 500x500 gives 4 (1000x750).
     */
    static int sampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        while (outWidth / (sample * 2) >= reqWidth && outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
