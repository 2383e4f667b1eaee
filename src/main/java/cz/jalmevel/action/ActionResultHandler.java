package cz.jalmevel.action;

import cz.jalmevel.BaseApp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Rozhraní pro zachycení situací a zobrazení patřičného dialogu.
 */
public class ActionResultHandler implements Serializable {

	/**
	 * Result codes whose message the caller shows itself. Duplicates collapse because this is a
	 * set.
	 */
	public HashSet<String> letToHandle = new HashSet<>();

	/**
	 * Maps a result code to a replacement text; a later call for the same code overwrites the
	 * earlier one.
	 */
	public HashMap<String, String> replaceMessage = new HashMap<>();

	public static ActionResultHandler create() {
		return new ActionResultHandler();
	}

	public ActionResultHandler() {
	}

	/**
	 * Výsledky, jejichž zobrazení patřičné zprávy ponecháme na volající metodě.
	 * @return tento handler
	 */
	public ActionResultHandler letMeHandle(
			String... actionResults) {
		// A null array is ignored; null elements inside it are still added.
		if (actionResults != null) {
			for (String actionResult : actionResults) {
				letToHandle.add(actionResult);
			}
		}
		return this;
	}

	/**
	 * Lze předat i potlačení zpráv stavů, které jsou jinak řešeny
	 * @param actionResultCode konstanty {@link ActionResult}. 
	 * @return tento handler
	 */
	public ActionResultHandler replaceMessage(String actionResultCode, String message) {
		replaceMessage.put(actionResultCode, message);
		return this; 
	}

	public ActionResultHandler replaceMessage(String actionResultCode, int messageResourceId) {
		// Needs BaseApp's context to be available at call time to resolve the resource id.
		return replaceMessage(actionResultCode, BaseApp.getContext().getString(messageResourceId));
	}
}
