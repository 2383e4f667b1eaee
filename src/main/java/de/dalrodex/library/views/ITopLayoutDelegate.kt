/*
 * Marker tap callback receiving the TopLayoutView; its default body does nothing.
 */
package de.dalrodex.library.views

interface ITopLayoutDelegate {
    fun onMarkerClick(topLayoutVive: TopLayoutView) {
    }
}
