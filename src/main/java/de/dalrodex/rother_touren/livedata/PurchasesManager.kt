/*
 * Declares an empty singleton object with no members or behavior.
 */
package de.dalrodex.rother_touren.livedata

object PurchasesManager {
}
