/*
 * Chooses where the app keeps files on external storage and locates them there. init must run
 * before getInstance, which throws otherwise. refresh rebuilds the list of app root directories
 * and empties the lookup cache. findFile searches Caches folders under each root and remembers
 * hits. saveFile and checkSpace choose a root for a new file by comparing its size with usable
 * space minus a safety margin.
 */
package org.taltevik;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import de.jockels.open.Environment2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageHelper
{

	private static final String TAG = StorageHelper.class.getSimpleName();

	/**
	 * Margins in bytes that must stay free on primary and on secondary storage for a file to count
	 * as fitting.
	 */
	private static final long PRIMARY_SAFE_FREE_SPACE = 4000000;

	private static final long SECONDARY_SAFE_FREE_SPACE = 9000000;

	private static final float COEF_FREE_SPACE = 0.93f;

	/**
	 * Maps relative paths to files that findFile has found; only hits are stored, and refresh
	 * replaces the map.
	 */
	private Map<String, File> relativePathToFile;

	private boolean preferSecondaryExternalStorage;

	private File[] appRootDirs;

	private static StorageHelper instance = null;

	private StorageHelper(Context ctx, boolean preferSecondaryExternalStorage)
	{
		refresh(ctx, preferSecondaryExternalStorage);
	}

	public static void init(Context ctx, boolean preferSecondaryExternalStorage)
	{
		instance = new StorageHelper(ctx, preferSecondaryExternalStorage);
	}

	public static StorageHelper getInstance()
	{
		if (instance == null)
		{
			throw new RuntimeException(
				"Call init method before use StorageHelper!");
		}

		return instance;
	}

	public void refresh(Context ctx, boolean preferSecondaryExternalStorage)
	{
		relativePathToFile = new HashMap<String, File>();

		this.preferSecondaryExternalStorage = preferSecondaryExternalStorage;

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
		{
			// Entries may be null for an unavailable volume and are skipped; each entry's parent
			// directory becomes a root.
			File[] dirs = ctx.getExternalFilesDirs(null);
			List<File> roots = new ArrayList<File>();
			if (dirs != null && dirs.length > 0)
			{
				for (File dir : dirs)
				{
					if (dir == null)
						continue;
					File root = dir.getParentFile();
					if (root == null)
						continue;
					roots.add(root);
					Log.i(TAG,
						"External dir: " + root.getPath() + " is " +
							root.getUsableSpace() + " free.");
				}
			}

			if (roots.size() > 0)
			{
				appRootDirs = new File[roots.size()];
				appRootDirs = roots.toArray(appRootDirs);
				// Returning here means the Environment2 fallback below runs only before KitKat or
				// when no volume yielded a root.
				return;
			}

		}

		if (Environment2.isSecondaryExternalStorageAvailable())
		{

			// Slot 0 is reserved for primary storage and slot 1 for the parent of the secondary
			// cache dir; a null dir or any exception shrinks the array to one slot.
			setAppRootDirs(new File[2]);

			try
			{
				File secondaryExternalCacheDir = Environment2
					.getSecondaryExternalCacheDir(ctx);

				if (secondaryExternalCacheDir != null)
				{
					ensureDirExists(secondaryExternalCacheDir);

					getAppRootDirs()[1] = secondaryExternalCacheDir.getParentFile();

					Log.i(TAG,
						"For removable " + getAppRootDirs()[1].getPath() + " is " +
							getAppRootDirs()[1].getUsableSpace() + " free.");
				}
				else
				{
					setAppRootDirs(new File[1]);
				}
			}
			catch (Exception e)
			{
				setAppRootDirs(new File[1]);
			}
		}
		else
		{
			setAppRootDirs(new File[1]);
		}

		// Without a primary cache dir, a two-slot array collapses to the secondary root alone and
		// a one-slot array becomes empty, so later code can see zero roots.
		if (Environment2.getPrimaryExternalStorage().getCacheDir(ctx) == null)
		{
			if (getAppRootDirs().length == 2)
			{
				File tmpFile = getAppRootDirs()[1];
				setAppRootDirs(new File[1]);
				getAppRootDirs()[0] = tmpFile;
			}
			else
			{
				setAppRootDirs(new File[0]);
			}
		}
		else
		{
			File primaryExternalCacheDir = Environment2.getPrimaryExternalStorage()
				.getCacheDir(ctx);

			ensureDirExists(primaryExternalCacheDir);

			getAppRootDirs()[0] = primaryExternalCacheDir.getParentFile();

			Log.i(TAG, "For primary " + getAppRootDirs()[0].getPath() + " is " +
				getAppRootDirs()[0].getUsableSpace() + " free.");
		}

	}

	public boolean isSecondaryExternalStorageAvailable()
	{
		return getAppRootDirs().length >= 2;
	}

	public File findFile(String relativePath)
	{
		if (relativePath == null)
		{
			return null;
		}

		File foundFile = relativePathToFile.get(relativePath);

		// Both layouts are checked, root/Caches first and then root/files/Caches. The second loop
		// runs even after a hit, and a match there replaces the first result and its cache entry.
		// Misses are not cached, so they are searched again on every call.
		if (foundFile == null)
		{
			for (File root : getAppRootDirs())
			{
				File file = new File(new File(root, "Caches"), relativePath);

				if (file.exists())
				{
					relativePathToFile.put(relativePath, file);
					foundFile = file;
					break;
				}

			}

			for (File root : getAppRootDirs())
			{
				File file = new File(new File(new File(root, "files"), "Caches"),
					relativePath);

				if (file.exists())
				{
					relativePathToFile.put(relativePath, file);
					foundFile = file;
					break;
				}

			}
		}

		return foundFile;
	}

	/**
	 * Returns root/relativePath on the root checkSpace picks, after creating its parent
	 * directories, or null when no root has room.
	 */
	public File saveFile(String relativePath, long fileSize)
	{
		File result = null;

		if ((result = checkSpace(relativePath, fileSize)) != null)
		{
			File foundFile = result;
			StorageHelper.ensureDirExists(foundFile.getParentFile());
		}

		return result;
	}

	public long spaceAvailableAtPrimaryStorage(long fileSize)
	{

		if (getAppRootDirs().length > 0)
		{
			// Example: 10,000,000 usable bytes minus 4,000,000 leaves 6,000,000. A 5,000,000-byte
			// file gets 6,000,000 back; a 6,000,000-byte file gets 0, because the headroom must
			// exceed the size.
			long diff = getAppRootDirs()[0].getUsableSpace() - PRIMARY_SAFE_FREE_SPACE;

			if (diff > fileSize)
			{
				return diff;
			}
		}

		return 0;

	}

	public long spaceAvailableAtSecondaryExternalStorage(long fileSize)
	{

		// Returns 0 when there are fewer than two roots, so slot 1 is picked only when it exists.
		if (getAppRootDirs().length > 1)
		{
			long diff = getAppRootDirs()[1].getUsableSpace() -
				SECONDARY_SAFE_FREE_SPACE;

			if (diff > fileSize)
			{
				return diff;
			}
		}

		return 0;
	}

	public File checkSpace(String relativePath, long fileSize)
	{
		int rootDirIdx = 0;
		File root = null;

		// Secondary is used when it is preferred and has room, or when primary lacks room and
		// secondary has it. For example, 3,000,000 usable on primary (negative headroom) and
		// 20,000,000 on secondary (11,000,000 headroom) put a 1,000,000-byte file in slot 1.
		if (getAppRootDirs().length >= 2 && isPreferSecondaryExternalStorage() &&
			spaceAvailableAtSecondaryExternalStorage(fileSize) > 0)
		{
			rootDirIdx = 1;
		}
		else
		{
			if (spaceAvailableAtPrimaryStorage(fileSize) == 0L &&
				spaceAvailableAtSecondaryExternalStorage(fileSize) > 0)
			{
				rootDirIdx = 1;
			}
		}

		if (spaceAvailableAtPrimaryStorage(fileSize) == 0L &&
			spaceAvailableAtSecondaryExternalStorage(fileSize) <= 0L)
		{
			return null;
		}

		Log.d(
			TAG,
			"Free space available at " +
				(rootDirIdx == 0 ? "primary" : "secondary external") + " for file " +
				relativePath + " with size " + fileSize);

		root = getAppRootDirs()[rootDirIdx];
		return new File(root, relativePath);
	}

	/**
	 * Recursion creates missing ancestors first, then this directory; a false result from mkdirs
	 * is raised as an ImporterException with DISK_WRITE_ERROR.
	 */
	public static void ensureDirExists(File dir)
	{
		if (!dir.exists())
		{
			ensureDirExists(dir.getParentFile());
			boolean isCreated = dir.mkdirs();

			if (isCreated == false)
			{
				String message = "Cannot create directory " + dir;

				Log.e(TAG, message);

				throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR,
					message);
			}
		}
	}

	/**
	 * A looser test than checkSpace: true if any root's usable space times 0.93 exceeds fileSize.
	 * With 1,000,000 usable, 900,000 passes and 950,000 fails; with no roots the result is false.
	 */
	public boolean isFreeSpaceForFile(long fileSize)
	{
		for (File root : getAppRootDirs())
		{
			if ((long) (root.getUsableSpace() * COEF_FREE_SPACE) > fileSize)
			{
				return true;
			}
		}

		return false;
	}

	public File[] getAppRootDirs()
	{
		return appRootDirs;
	}

	private void setAppRootDirs(File[] appRootDirs)
	{
		this.appRootDirs = appRootDirs;
	}

	public boolean isPreferSecondaryExternalStorage()
	{
		return preferSecondaryExternalStorage;
	}

}
