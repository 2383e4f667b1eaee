/*
 * Queues a SetPropertyCommand with the value parsed as a Double, or null when it is null or blank.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;

public class DoubleConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        // Commas become dots, so "3,5" yields 3.5.
        Double data = (value == null || value.trim().isEmpty()) ? null : Double.parseDouble(value.replace(",", "."));
        context.getCommandList().add(new SetPropertyCommand(object, propertyName, data));
    }

}
