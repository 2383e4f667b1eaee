/*
 * Queues a SetPropertyCommand with the value as a Long, or null when it is empty; unparsable text
 * throws NumberFormatException.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;
import org.taltevik.utils.StringUtils;

public class LongConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        Long data = StringUtils.isEmpty(value) ? null : Long.valueOf(value);
        context.getCommandList().add(new SetPropertyCommand(object, propertyName, data));
    }

}
