/*
 * Declares an empty class with no members, state or behaviour.
 */
package de.dalrodex.rother_touren.livedata

class BaterryLiveData
