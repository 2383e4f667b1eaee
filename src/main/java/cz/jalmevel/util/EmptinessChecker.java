package cz.jalmevel.util;

import android.net.Uri;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * One emptiness rule for every kind of value: null is empty; a text is empty when it holds only
 * whitespace (as in {@link StringUtils#isEmpty(String)}); a collection, map or array when it has
 * no element; a Uri when its text is empty. Any other object is not empty.
 */
public class EmptinessChecker {

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return o.toString().trim().length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        if (o instanceof Uri) {
            return o.toString().length() == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * True when every value is non-empty; no values give true.
     */
    public static boolean isAllNotEmpty(Object... values) {
        for (Object value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one value is non-empty; no values give false.
     */
    public static boolean isOneNotEmpty(Object... values) {
        for (Object value : values) {
            if (isNotEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value, or def when the value is empty.
     */
    public static <T> T nvl(T value, T def) {
        return isEmpty(value) ? def : value;
    }
}
