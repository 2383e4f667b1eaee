/*
 * Provides lets overloads for two to five nullable arguments: the block runs, getting them as
 * non-null types, only when all are non-null; otherwise the call returns null.
 */
package de.dalrodex.rother_touren.utils

object Extensions {
    /**
     * Smart casts from the null check let p1 and p2 pass as T1 and T2.
     */
    fun <T1, T2, R> lets(p1: T1?, p2: T2?, block: (T1, T2) -> R?) = if (p1 != null && p2 != null) {
        block(p1, p2)
    } else {
        null
    }

    fun <T1, T2, T3, R> lets(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?) =
        if (p1 != null && p2 != null && p3 != null) {
            block(p1, p2, p3)
        } else {
            null
        }

    fun <T1, T2, T3, T4, R> lets(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?) =
        if (p1 != null && p2 != null && p3 != null && p4 != null) {
            block(p1, p2, p3, p4)
        } else {
            null
        }

    fun <T1, T2, T3, T4, T5, R> lets(
        p1: T1?, p2: T2?, p3: T3?, p4: T4?,
        p5: T5?, block: (T1, T2, T3, T4, T5) -> R?
    ) = if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) {
        block(p1, p2, p3, p4, p5)
    } else {
        null
    }
}
