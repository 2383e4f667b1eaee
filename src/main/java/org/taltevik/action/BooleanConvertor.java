/*
 * Turns a textual flag into a Boolean and queues a SetPropertyCommand that stores it on the given
 * object's property.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;

public final class BooleanConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        // FALSE is the default, so null and any text not matched below end as false, and parsing
        // never throws.
        Boolean data = Boolean.FALSE;
        if (value != null) {
            // Each test trims the value and ignores case, so " YES " or "On" give TRUE; the seven
            // accepted tokens are the ones listed in these branches.
            if (value.trim().equalsIgnoreCase("true")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("ano")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("yes")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("on")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("1")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("a")) {
                data = Boolean.TRUE;
            } else if (value.trim().equalsIgnoreCase("y")) {
                data = Boolean.TRUE;
            }

        }
        context.getCommandList().add(new SetPropertyCommand(object, propertyName, data));
    }
}
