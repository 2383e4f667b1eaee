/*
 * Declares a class with no body, members or supertype.
 */
package de.dalrodex.library.livedata

class BaterryLiveData
