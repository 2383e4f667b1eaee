/*
 * Exposes a single permission name string as a compile-time constant.
 */
package de.dalrodex.rother_touren;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "de.dalrodex.rother_touren.permission.C2D_MESSAGE";
    }
}
