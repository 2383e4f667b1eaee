package org.taltevik;

import java.net.URL;
import java.util.Set;

/**
 * Callbacks from the importer to the application.
 */
public interface ImporterDelegate {

	/**
	 * Called on every phase change and every transfer progress update.
	 */
	void onProgress(ImportProgress progress);

	/**
	 * Name under which the file fetched from url is stored; null lets the importer take the name
	 * from the URL.
	 */
	String resolveImportFileName(URL url);

	void addData(Set data);

	void retreiveData(Set data);

}
