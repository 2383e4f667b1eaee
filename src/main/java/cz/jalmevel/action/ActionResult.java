/*
 * Carries a string result code and names the codes an action can end with; is() compares the held
 * code with one of them.
 */
package cz.jalmevel.action;

import cz.jalmevel.util.EmptinessChecker;

public class ActionResult {
	
	public static final String RES_SUCCESS = "SUCCESS";
	public static final String RES_GENERAL_ERROR = "GENERAL_ERROR";
	public static final String RES_SOCKET_TIMEOUT_EXCEPTION = "SOCKET_TIMEOUT_EXCEPTION";
	public static final String RES_NO_CONNECTION_AVAILABLE = "NO_CONNECTION_AVAILABLE";
	public static final String RES_NOT_ACCEPTABLE = "NOT_ACCEPTABLE";
	public static final String RES_UNAUTHORIZED = "UNAUTHORIZED";
	public static final String RES_UNAUTHORIZED_TOO_MANY_ATTEMPTS = "UNAUTHORIZED_TOO_MANY_ATTEMPTS";
	public static final String RES_RESOURCE_DOES_NOT_EXIST = "RESOURCE_DOES_NOT_EXIST";
	public static final String RES_DOWNLOADING_ERROR = "DOWNLOADING_ERROR";
	public static final String RES_NO_SPACE_AVAILABLE = "NO_SPACE_AVAILABLE";
	public static final String RES_SOURCE_DELETED = "SOURCE_DELETED";
	public static final String RES_CONFLICT = "CONFLICT";
	public String code;

	/**
	 * True only when EmptinessChecker accepts both values and the strings are equal.
	 */
	public boolean is(String resultCode) {
		return EmptinessChecker.isAllNotEmpty(code, resultCode)
				&& code.equals(resultCode);
	}

	/**
	 * Returns a new handler, the same as ActionResultHandler.create().
	 */
	public static ActionResultHandler createHandler(){
		return new ActionResultHandler();
	}
}
