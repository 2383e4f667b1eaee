package de.dalrodex.library.livedata

/**
 * An empty object with no members, state or behaviour.
 */
object PurchasesManager
