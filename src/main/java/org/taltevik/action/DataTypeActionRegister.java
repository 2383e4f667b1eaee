/*
 * Maps integer data type codes to the DataTypeAction that converts an imported value for that
 * code. defaultRegister fills in the built-in convertors, and register adds or replaces one per
 * code. get looks up the handler and tells a code registered with null apart from a code never
 * registered.
 */
package org.taltevik.action;

import java.util.HashMap;
import java.util.Map;

import org.taltevik.ImporterException;

/** Map which associates data type codes with their implementation in Java */
public class DataTypeActionRegister {
    /**
     * Shared no-op returned for codes that were registered with a null action.
     */
    private static final DataTypeAction NO_ACTION = (context, entityName, object, propertyName, value) -> { };
    private Map<Integer, DataTypeAction> actions = new HashMap<Integer, DataTypeAction>();

    public void register(int id, DataTypeAction action) {
        actions.put(id, action);
    }

    public DataTypeAction get(int dataTypeId) {
        DataTypeAction action = actions.get(dataTypeId);
        // A null from the map means either a missing key or a key mapped to null; containsKey
        // separates the two, so only an unknown code throws, e.g. code 10 with the default
        // register.
        if (action == null && !actions.containsKey(dataTypeId))
            throw new ImporterException(ImporterException.Reason.UNKNOWN_DATA_TYPE, "No DataTypeAction registered - code="+dataTypeId);
        return action != null ? action : NO_ACTION;
    }
    /** Creates register with the default implementations for the known data type codes. */
    public static DataTypeActionRegister defaultRegister() {
        DataTypeActionRegister res = new DataTypeActionRegister();
        res.register(0, new StringConvertor());
        res.register(1, new ShortConvertor());
        res.register(2, new IntegerConvertor());
        res.register(3, new LongConvertor());
        res.register(4, new DateConvertor());
        res.register(5, new DoubleConvertor());
        res.register(6, new FloatConvertor());
        // Registering null makes get return NO_ACTION for code 7 instead of throwing.
        res.register(7, null); // no action for this type
        res.register(8, new BooleanConvertor());
        res.register(9, new GuidConvertor());
        res.register(11, new DownloadFileConvertor());
        res.register(12, new MoveFileConvertor());
        res.register(13, new MoveFolderConvertor());
        res.register(20, new DeleteCascadeConvertor());
        return res;
    }

}
