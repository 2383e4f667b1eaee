/*
 * Gives every value an appContext property that returns the shared context held by BaseApp.
 */
package de.dalrodex.rother_touren

import android.content.Context

import cz.jalmevel.BaseApp

val Any.appContext: Context
    get() = BaseApp.getContext()
