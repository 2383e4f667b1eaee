/*
 * Builds a zip file name from a URL's query string. It reads the five parameters by position and
 * ignores their keys, joins user, xMin, yMin, xMax and yMax with zero padding, and returns null
 * when the URL has the wrong shape.
 */
package de.dalrodex.library.utils;

/**
 * Builds the zip file name from the query parameters of a bulk import URL.
 */
public class ZipFile {

	public static String generateZipName( String data){
		int intLength;
		String[] stFirstSplit = data.split( "\\?");
		if(stFirstSplit.length != 2 || stFirstSplit[0].length() == 0 || stFirstSplit[1].length() == 0){
			return null;
		}
		String[] stSecSplit =stFirstSplit[1].split( "&");
		// Exactly five parameters are needed, so an extra or a missing parameter returns null.
		if(stSecSplit.length != 5){
			return null;
		}
		String[] user = stSecSplit[0].split("=");
		String[] xMin = stSecSplit[1].split("=");
		String[] yMin = stSecSplit[2].split("=");
		String[] xMax = stSecSplit[3].split("=");
		String[] yMax = stSecSplit[4].split("=");
		// An empty value such as "u=" splits into one part, and so does an extra "=", which splits
		// into three; either way the method returns null.
		if(user.length != 2 || xMin.length != 2 || yMin.length != 2 || xMax.length != 2 || yMax.length != 2){
			return null;
		}
		StringBuilder names = new StringBuilder();
		if(user[1].length() != 0){
			names.append(user[1]);
		} else{
			return null;
		}
		// A one-character min value gets one leading zero, so "5" becomes "05"; longer values are
		// appended unchanged.
		if(xMin[1].length() == 1){
			names.append('0');
		}
		names.append(String.format("%s",xMin[1]));
		if(yMin[1].length() == 1){
			names.append('0');
		}
		names.append(String.format("%s",yMin[1]));
		// Max values are left-padded to seven characters, and values of seven or more get no
		// padding. For example, ?u=abc&a=5&b=12&c=123&d=4567 gives abc051200001230004567.zip.
		intLength = 7 - xMax[1].length();
		int intLengthY = 7 - yMax[1].length();
		for (int i = 0; i < intLength; i++) {
			names.append('0');
		}
		names.append(String.format("%s",xMax[1]));
		for (int i = 0; i < intLengthY; i++) {
			names.append('0');
		}
		names.append(String.format("%s",yMax[1]));
		names.append(".zip");



		return names.toString();
	}
}
