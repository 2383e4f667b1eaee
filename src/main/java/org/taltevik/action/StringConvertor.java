/*
 * Queues a SetPropertyCommand that stores the raw value unchanged, null and whitespace included.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;

public class StringConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        context.getCommandList().add(new SetPropertyCommand(object, propertyName, value));
    }
}
