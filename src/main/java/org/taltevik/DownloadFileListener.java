package org.taltevik;

/**
 * Reports the progress of the file downloads of an import.
 */
public interface DownloadFileListener {

	/**
	 * Called once before the downloads start with the number of files to come.
	 */
	void onTotaFileCountFigured(int count);

	/**
	 * Called after each file, also when its download failed and the error was ignored.
	 */
	void onFileDownloaded();

}
