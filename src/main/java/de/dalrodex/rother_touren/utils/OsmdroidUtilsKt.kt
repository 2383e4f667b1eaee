/*
 * Exposes drawLine as a MapView extension forwarding to OsmdroidUtils.
 */
@file:JvmName("OsmdroidUtilsKt")

package de.dalrodex.rother_touren.utils

import org.osmdroid.views.MapView

fun MapView.drawLine(){
    OsmdroidUtils.drawLine(this)
}
