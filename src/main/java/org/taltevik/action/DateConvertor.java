/*
 * Parses an imported date value in one of three shapes and queues a SetPropertyCommand with the
 * resulting Date, or with null when the value is empty.
 */
package org.taltevik.action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.SyncObject;
import org.taltevik.command.SetPropertyCommand;
import org.taltevik.utils.StringUtils;

public class DateConvertor implements DataTypeAction {
    private static SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        try {
            if (StringUtils.isEmpty(value))
                context.getCommandList().add(new SetPropertyCommand(object, propertyName, null));
            else if (value.contains(":")) {
                Date date = formatter2.parse(value);
                context.getCommandList().add(new SetPropertyCommand(object, propertyName, date));
            } else if (value.contains(".")) {
                Date date = formatter1.parse(value);
                context.getCommandList().add(new SetPropertyCommand(object, propertyName, date));
            } else {
                // Values with neither ':' nor '.' are read as whole seconds since the epoch, so
                // "60" becomes 60000 milliseconds; non-numeric text throws NumberFormatException,
                // which the ParseException catch below does not handle.
                Date date = new Date(Long.parseLong(value) * 1000L);
                context.getCommandList().add(new SetPropertyCommand(object, propertyName, date));
            }
        } catch (ParseException e) {
            throw new ImporterException(ImporterException.Reason.DATA_FORMAT_ERROR, "Error while parsing date "+value, e);
        }
    }

}
