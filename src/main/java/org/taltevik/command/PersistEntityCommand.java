/*
 * A queued step that, when performed, passes its entity to persistEntity of the ObjectContext
 * reached through the import's config. toString identifies the entity by its class's simple name
 * and its guid.
 */
package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;

public class PersistEntityCommand implements DBModificatorCommand {
	private final SyncObject object;

	public PersistEntityCommand(SyncObject object) {
		this.object = object;
	}

	public void perform(ImportContext context) {
		context.getConfig().getObjectContext().persistEntity(object);
	}

	public String toString() {
		return "Persists entity [class="+object.getClass().getSimpleName()+", guid="+object.getGuid()+"]";
	}
}
