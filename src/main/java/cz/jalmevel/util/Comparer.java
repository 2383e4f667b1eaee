package cz.jalmevel.util;

/**
 * Null-safe comparison.
 */
public class Comparer {

    /**
     * True when both are null or a equals b.
     */
    public static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
