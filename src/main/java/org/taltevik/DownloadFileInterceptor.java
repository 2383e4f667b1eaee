package org.taltevik;

import java.net.URL;

/**
 * Lets the application change the URL of a file before it is downloaded.
 */
public interface DownloadFileInterceptor {

	/**
	 * @param object entity owning the property, null for a command element
	 * @param value the value of the property as written in the XML
	 * @param url the value parsed as URL, null when it is not a valid URL
	 * @return the URL to download from
	 */
	URL intercept(SyncObject object, String propertyName, String value, URL url);

}
