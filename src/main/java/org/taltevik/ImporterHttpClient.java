package org.taltevik;

import java.io.File;
import java.net.URL;

/**
 * Transport used for remote imports and file downloads.
 */
public interface ImporterHttpClient {

	/**
	 * Downloads url with a GET request and stores it under the storage-relative path relPath.
	 * @return the stored file
	 */
	File get(URL url, String relPath, Parameters parameters, ImportProgress progress);

	/**
	 * Downloads url with a POST request carrying the parameters and stores it under relPath.
	 * @return the stored file
	 */
	File post(URL url, String relPath, Parameters parameters, ImportProgress progress);

	/**
	 * Size in bytes of the resource at url.
	 */
	long size(URL url);

	void close();

}
