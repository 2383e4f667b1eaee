package org.taltevik.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.taltevik.Parameters;

public class ImportUtils {

	private ImportUtils() {
	}

	/**
	 * Name of a directory that stands for the request: the MD5 of the URL and the parameter
	 * values, so the same request always maps to the same directory.
	 */
	public static String encodeRequest(URL url, Parameters parameters) {
		String request = url.toString();
		if(parameters != null) {
			request += parameters.concatValues();
		}
		return md5(request);
	}

	/**
	 * Last segment of the URL path, e.g. "data.zip" for http://host/dir/data.zip?x=1. A URL
	 * without a file name gives the MD5 of the URL.
	 */
	public static String extractFileName(URL url) {
		String path = url.getPath();
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? md5(url.toString()) : name;
	}

	public static boolean isLocalImport(URL url) {
		return "file".equalsIgnoreCase(url.getProtocol());
	}

	public static boolean isRemoteImport(URL url) {
		return "http".equalsIgnoreCase(url.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * MD5 of the UTF-8 bytes of text as 32 lowercase hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
