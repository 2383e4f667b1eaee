package de.dalrodex.library

import android.content.Context

import cz.jalmevel.BaseApp

/**
 * Gives any object the context returned by BaseApp.getContext().
 */
fun Any.getAppContext():Context{
    return BaseApp.getContext();
}

val Any.appContext: Context
    /**
     * The JVM name keeps this getter from clashing with getAppContext, which has the same JVM
     * signature.
     */
    @JvmName("appContextOf") get() = getAppContext()
