/*
 * Tap callbacks for GraphView's two buttons; both default bodies do nothing.
 */
package de.dalrodex.library.views

interface IGraphDelegate {
    fun onLeftButtonClick(graphView: GraphView) {
    }

    fun onRightButtonClick(graphView: GraphView) {

    }
}
