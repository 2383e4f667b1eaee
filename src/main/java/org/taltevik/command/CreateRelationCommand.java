/*
 * A queued database change that builds a relation named relationName between the meGuid and
 * refGuid records through the configured object factory and persists it through the object
 * context.
 */
package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.RelationObject;

public class CreateRelationCommand implements DBModificatorCommand {
    private final String relationName;
    private final long meGuid;
    private final long refGuid;

    public CreateRelationCommand(String relationName, long meGuid, long refGuid) {
        this.relationName = relationName;
        this.meGuid = meGuid;
        this.refGuid = refGuid;
    }

    /**
     * As a DBModificatorCommand, it is yielded by the modifying iterator of CommandList.
     */
    public void perform(ImportContext context) {
        RelationObject relation = context.getConfig().getObjectFactory().createRelation(relationName, meGuid, refGuid);
        context.getConfig().getObjectContext().persistRelation(relation);
    }

    public String toString() {
        return "Creates relation "+relationName+" me="+meGuid+" ref="+refGuid;
    }
}
