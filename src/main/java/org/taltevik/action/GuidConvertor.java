/*
 * Queues a SetPropertyCommand with the value as a Long id, or null when it is empty.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;
import org.taltevik.utils.StringUtils;

public class GuidConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        // One leading underscore is dropped first, so "_42" and "42" both give 42.
        Long data = StringUtils.isEmpty(value) ? null : (value.startsWith("_") ? Long.valueOf(value.substring(1)) : Long.valueOf(value));
        context.getCommandList().add(new SetPropertyCommand(object, propertyName, data));
    }
}
