package cz.jalmevel.util;

import cz.jalmevel.action.ActionEvent;

import org.taltevik.ImporterException;

/**
 * Helpers for reading the exception carried by an action event.
 */
public class ExceptionUtils {

    /**
     * True when the event carries an {@link ImporterException} with the given reason, either as
     * its exception or as one of that exception's causes.
     */
    public static boolean isReason(ActionEvent event, ImporterException.Reason reason) {
        if (event == null) {
            return false;
        }
        Throwable t = event.exception;
        while (t != null) {
            if (t instanceof ImporterException && ((ImporterException) t).getReason() == reason) {
                return true;
            }
            // a throwable that is its own cause ends the walk
            t = t.getCause() == t ? null : t.getCause();
        }
        return false;
    }
}
