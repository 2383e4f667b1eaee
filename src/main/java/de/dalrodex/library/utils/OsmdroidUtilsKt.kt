/*
 * Lets Kotlin callers write mapView.drawLine(), which forwards to OsmdroidUtils.drawLine.
 */
@file:JvmName("OsmdroidUtilsKt")

package de.dalrodex.library.utils

import org.osmdroid.views.MapView

fun MapView.drawLine() = OsmdroidUtils.drawLine(this)
