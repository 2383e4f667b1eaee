/*
 * A queued step that, when performed, passes its relation to deleteRelation of the ObjectContext
 * reached through the import's config. toString identifies the relation by its me and ref guids.
 */
package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.RelationObject;

public class DeleteRelationCommand implements DBModificatorCommand {
	private final RelationObject relation;

	public DeleteRelationCommand(RelationObject relation) {
		this.relation = relation;
	}

	public void perform(ImportContext context) {
		context.getConfig().getObjectContext().deleteRelation(relation);
	}

	public String toString() {
		return "Deletes relation me="+relation.getMeGuid()+" ref="+relation.getRefGuid();
	}
}
