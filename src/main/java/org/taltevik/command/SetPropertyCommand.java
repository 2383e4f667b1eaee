package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.SyncObject;

/**
 * Sets a property of an entity. It runs with the database modifying commands, before the entity is
 * persisted. Command elements have no entity, so a null object is skipped.
 */
public class SetPropertyCommand implements DBModificatorCommand {
	private final SyncObject object;
	private final String propertyName;
	private final Object value;

	public SetPropertyCommand(SyncObject object, String propertyName, Object value) {
		this.object = object;
		this.propertyName = propertyName;
		this.value = value;
	}

	public void perform(ImportContext context) {
		if (object == null)
			return;
		try {
			object.updateProperty(propertyName, value);
		} catch (ImporterException e) {
			throw e;
		} catch (RuntimeException e) {
			// e.g. a value of another type than the property (ClassCastException)
			throw new ImporterException(ImporterException.Reason.CANNOT_UPDATE_PROPERTY, "Cannot set "+this, e);
		}
	}

	public String toString() {
		return "Sets property [entity="+(object == null ? null : object.getClass().getSimpleName())+", name="+propertyName+", value="+value+"]";
	}
}
