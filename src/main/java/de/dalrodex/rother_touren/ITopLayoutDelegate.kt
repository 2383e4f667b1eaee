/*
 * Marker-click callback for a TopLayoutView; the empty default makes overriding optional.
 */
package de.dalrodex.rother_touren

interface ITopLayoutDelegate {
    fun onMarkerClick(topLayoutVive: TopLayoutView) {}
}
