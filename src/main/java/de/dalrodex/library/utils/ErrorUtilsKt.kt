/*
 * Extension form of ErrorUtils.isNetworkUnavailable for any Throwable.
 */
package de.dalrodex.library.utils

fun Throwable.isNetworkUnavailable() = ErrorUtils.isNetworkUnavailable(this)
