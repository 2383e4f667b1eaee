package cz.jalmevel.util;

/**
 * Null value substitution, as SQL's NVL.
 */
public class NVL {

    /**
     * The value, or def when the value is null.
     */
    public static <T> T nvl(T value, T def) {
        return value != null ? value : def;
    }
}
