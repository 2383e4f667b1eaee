/*
 * A queued database change that loads the entityName record with the stored guid and
 * cascade-deletes it.
 */
package org.taltevik.command;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;

public class DeleteCascadeCommand implements DBModificatorCommand {
    private final Long guid;
    private final String entityName;

    public DeleteCascadeCommand(String entityName, Long guid) {
        this.guid = guid;
        this.entityName = entityName;
    }

    public void perform(ImportContext context) {
        SyncObject object = context.getConfig().getObjectContext().loadEntity(entityName, guid);
        System.out.println("Chci smazat objekt "+object);
        // A guid with no stored record loads null, and then nothing is deleted and no error is
        // raised; the console line is printed either way.
        if (object != null)
            context.getConfig().getObjectContext().deleteCascade(object);
    }

    public String toString() {
        return "Delete entity [name="+entityName+", guid="+guid+"]";
    }
}
