package org.taltevik.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.taltevik.ImporterException;

public class IOUtils {

	private static final int BUFFER_SIZE = 8192;

	private IOUtils() {
	}

	/**
	 * Reports the progress of a copy.
	 */
	public interface IOProgress {

		/**
		 * @param readBytes bytes copied so far
		 * @param percent readBytes as a percentage of getTotalSize()
		 */
		void onProgress(long readBytes, int percent);

		long getTotalSize();
	}

	/**
	 * Unpacks the zip file into dir. Entries whose path leads outside dir are refused.
	 */
	public static void unpack(File zipFile, File dir) {
		ZipInputStream zip = null;
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(dirPath))
					throw new ImporterException(ImporterException.Reason.UNZIPPING_ERROR, "Zip entry leads outside of the target folder: " + entry.getName());
				if (entry.isDirectory()) {
					ensureDirExists(target);
				} else {
					ensureParentDirExists(target);
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						copy(zip, out, null);
						out.flush();
					} finally {
						closeStream(out);
					}
				}
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new ImporterException(ImporterException.Reason.UNZIPPING_ERROR, "Error while unzipping " + zipFile, e);
		} finally {
			closeStream(zip);
		}
	}

	/**
	 * Deletes the file, or the directory with all its content.
	 * @return true when nothing of it is left
	 */
	public static boolean deleteDir(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Closes the stream, ignoring null and errors on close.
	 */
	public static void closeStream(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException donTCare) {
			// nothing more can be done with the stream
		}
	}

	/**
	 * Copies source to target; progress (may be null) hears of every change of the percentage.
	 */
	public static void copyFile(File source, File target, IOProgress progress) {
		InputStream in = null;
		OutputStream out = null;
		try {
			ensureParentDirExists(target);
			in = new BufferedInputStream(new FileInputStream(source));
			out = new BufferedOutputStream(new FileOutputStream(target));
			copy(in, out, progress);
			out.flush();
		} catch (IOException e) {
			throw new ImporterException(ImporterException.Reason.CANNOT_COPY_FILE, "Cannot copy " + source + " to " + target, e);
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}

	/**
	 * Creates the directories above file that do not exist yet.
	 */
	public static void ensureParentDirExists(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			ensureDirExists(parent);
	}

	private static void ensureDirExists(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
			throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR, "Cannot create directory " + dir);
	}

	private static void copy(InputStream in, OutputStream out, IOProgress progress) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = progress == null ? 0 : progress.getTotalSize();
		long readBytes = 0;
		int lastPercent = -1;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			readBytes += count;
			if (progress != null) {
				int percent = total > 0 ? (int) (readBytes * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					progress.onProgress(readBytes, percent);
				}
			}
		}
	}

}
