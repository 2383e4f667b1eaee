/*
 * Queues a MoveFolderCommand for the value, then, only when an object is given, a
 * SetPropertyCommand that stores the folder path in its property.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.MoveFolderCommand;
import org.taltevik.command.SetPropertyCommand;

public class MoveFolderConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        context.getCommandList().add(new MoveFolderCommand(value));
        if (object != null) {
            context.getCommandList().add(new SetPropertyCommand(object, propertyName, value));
        }
    }
}
