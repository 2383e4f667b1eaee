// Stands in for the Environment2 helper (de.jockels.open.Environment2), a source-only library that
// is not published in a registry. Only the members StorageHelper calls, written on the platform's
// Context and Environment APIs.
package de.jockels.open;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Environment2 {

	/**
	 * Colon-separated mount points of removable storage, set by older Android versions.
	 */
	private static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";

	private Environment2() {
	}

	public static boolean isSecondaryExternalStorageAvailable() {
		return getSecondaryExternalStorageRoot() != null;
	}

	/**
	 * The app's cache directory on the secondary storage, laid out like the primary one
	 * (Android/data/&lt;package&gt;/cache); null without secondary storage. It may not exist yet.
	 */
	public static File getSecondaryExternalCacheDir(Context ctx) {
		File root = getSecondaryExternalStorageRoot();
		if (root == null)
			return null;
		return new File(new File(new File(new File(root, "Android"), "data"), ctx.getPackageName()), "cache");
	}

	public static Device getPrimaryExternalStorage() {
		return new Device();
	}

	/**
	 * First writable mount point named in SECONDARY_STORAGE that is not the primary storage.
	 */
	private static File getSecondaryExternalStorageRoot() {
		String paths = System.getenv(SECONDARY_STORAGE);
		if (paths == null)
			return null;
		File primary = Environment.getExternalStorageDirectory();
		for (String path : paths.split(File.pathSeparator)) {
			File dir = new File(path.trim());
			if (path.trim().length() > 0 && dir.isDirectory() && dir.canWrite() && !dir.equals(primary))
				return dir;
		}
		return null;
	}

	/**
	 * The primary external storage.
	 */
	public static class Device {

		/**
		 * The app's external cache directory, null when the storage is not mounted.
		 */
		public File getCacheDir(Context ctx) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				return null;
			return ctx.getExternalCacheDir();
		}
	}

}
