/*
 * Queues a DeleteCascadeCommand for the entityName record whose numeric id is the value.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.DeleteCascadeCommand;

public class DeleteCascadeConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        try {
            // Null or non-numeric text makes parseLong fail, so nothing is queued and only a
            // console message is printed.
            Long rotGuid = Long.parseLong(value);
            context.getCommandList().add(new DeleteCascadeCommand(entityName, rotGuid));
        } catch (NumberFormatException e) {
            // ignore
            System.out.println("Importer: cannot parse guid that should be deleted entity="+object+" guid="+value);
        }
    }

}
