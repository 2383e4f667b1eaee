/*
 * Marker click callback from TopLayoutView, which does nothing unless overridden.
 */
package de.dalrodex.rother_touren.views

interface ITopLayoutDelegate {

    fun onMarkerClick(topLayoutVive: TopLayoutView){}
}
