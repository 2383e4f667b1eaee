package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;

/**
 * Turns one attribute value of the XML into commands.
 */
public interface DataTypeAction {

	/**
	 * @param object the entity the attribute belongs to, null for a command element
	 */
	void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value);

}
