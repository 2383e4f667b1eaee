package org.taltevik.utils;

import java.io.File;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Joins the paths with the file separator; a null parent gives the child alone.
	 */
	public static File combinePath(String parent, String child) {
		return new File(parent, child);
	}

	/**
	 * True for null and for a string of only whitespace.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

}
