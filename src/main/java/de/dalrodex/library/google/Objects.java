package de.dalrodex.library.google;

public class Objects {
    /**
     * check null for a and b
     */
    public static boolean equals(Object a, Object b) {
        // Two nulls count as equal; a null and a non-null never do, so equals is only called on a
        // non-null.
        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        return a.equals(b);
    }
}
