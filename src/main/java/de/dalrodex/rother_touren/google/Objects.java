/*
 * Null-safe equality: two nulls are equal, one null against a value is unequal, otherwise
 * a.equals(b) decides.
 */
package de.dalrodex.rother_touren.google;

public class Objects {
    public static boolean equals(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.equals(b);
    }
}
