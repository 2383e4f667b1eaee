package cz.jalmevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and date formatting.
 */
public class CalendarUtils {

    public static Date now() {
        return new Date();
    }

    /**
     * Formats the date with a {@link SimpleDateFormat} pattern in the default locale and time
     * zone; a null date gives "".
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
